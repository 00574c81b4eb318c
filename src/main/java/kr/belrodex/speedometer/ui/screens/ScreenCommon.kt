package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kr.belrodex.speedometer.ui.components.fixedSp

/**
 * BasicText whose font size comes from [fixedSp] instead of the regular sp scaling,
 * with font padding disabled. Wrapping is turned off for single-line text.
 */
@Composable
internal fun FixedText(
    text: String,
    size: Dp,
    weight: FontWeight,
    color: Color,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
) = BasicText(
    text,
    modifier = modifier,
    style = TextStyle(
        color = color,
        fontSize = size.fixedSp(),
        fontWeight = weight,
        textAlign = textAlign,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    ),
    softWrap = maxLines != 1,
    maxLines = maxLines,
)

/**
 * Shows the first of [candidates] that fits the available space. Each candidate but the last
 * is probed with the main-axis size left unbounded (the cross axis keeps the incoming
 * maximum); the first whose widest/tallest child stays within the incoming maximum wins,
 * and later candidates are not composed. The last candidate is the fallback. The winner is
 * measured with the minimum width/height reset to 0 and centered in the resulting layout.
 */
@Composable
internal fun FirstThatFits(
    horizontal: Boolean,
    modifier: Modifier = Modifier,
    candidates: List<@Composable () -> Unit>,
) = SubcomposeLayout(modifier) { cs ->
    val probe = if (horizontal) Constraints(maxHeight = cs.maxHeight) else Constraints(maxWidth = cs.maxWidth)
    // The last candidate is never probed and wins when no earlier one fits. At least one candidate
    // is required, because `candidates[winner]` is read.
    var winner = candidates.lastIndex
    for (i in 0 until candidates.lastIndex) {
        // Each probe gets its own slot key. The main axis is unbounded so an oversized child
        // reports its full size; a bounded maximum would clamp it and every candidate would seem
        // to fit.
        val placeables = subcompose("probe$i", candidates[i]).map { it.measure(probe) }
        // A candidate that emits nothing measures as 0 and fits.
        val fits = if (horizontal) (placeables.maxOfOrNull { it.width } ?: 0) <= cs.maxWidth
        else (placeables.maxOfOrNull { it.height } ?: 0) <= cs.maxHeight
        if (fits) {
            winner = i
            break
        }
    }
    // Zero minimums keep the winner from being stretched to fill the slot.
    val loose = cs.copy(minWidth = 0, minHeight = 0)
    val placeables = subcompose("final", candidates[winner]).map { it.measure(loose) }
    // For example, a child 80 wide with a minimum of 100 gives a layout 100 wide, and the child is
    // placed at x = 10.
    val w = (placeables.maxOfOrNull { it.width } ?: 0).coerceIn(cs.minWidth, cs.maxWidth)
    val h = (placeables.maxOfOrNull { it.height } ?: 0).coerceIn(cs.minHeight, cs.maxHeight)
    layout(w, h) { placeables.forEach { it.place((w - it.width) / 2, (h - it.height) / 2) } }
}
