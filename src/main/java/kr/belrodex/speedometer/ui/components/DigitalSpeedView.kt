/*
 * Draws a large speed readout in Compose: DigitalSpeedView works out the overspeed flag and the
 * spoken text, splits its height between a digit row and a unit-label row, and passes the size it
 * derives to Number. Number turns the speed into two text pieces from DigitalSpeed.parts and
 * styles them as one annotated string, which AutoSizeAnnotatedText scales down as needed. A null
 * speed takes its own path, with smaller, normal-weight, gray digits and no overspeed colouring on
 * the integer part.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kr.belrodex.core.RideUnit
import kr.belrodex.speedometer.i18n.L

/**
 * Big digital speed readout. The number fills most of the height; the unit label sits in its
 * own row beneath it. Long speeds shrink to fit; the integer part stays white/heavy and the
 * decimal grays down. Tabular numerals keep the digits the same width as the value changes.
 */
@Composable
fun DigitalSpeedView(
    speedKmh: Double?,
    modifier: Modifier = Modifier,
    overspeedLimit: Double? = null,
    unit: RideUnit = RideUnit.METRIC,
) {
    val overspeed = isOverspeed(speedKmh, overspeedLimit)
    // The screen-reader value is the formatted speed, plus the L-wrapped suffix only when
    // overspeed is true.
    val spokenSpeed = SpeedAccessibility.value(speedKmh, unit) + if (overspeed) L(", 과속") else ""
    val label = L("현재 속도")

    // clearAndSetSemantics drops the semantics of the digit and label children, so accessibility
    // services read this one label and state instead of the split digit spans.
    BoxWithConstraints(
        modifier.fillMaxSize().clearAndSetSemantics {
            contentDescription = label
            stateDescription = spokenSpeed
        },
    ) {
        // The unit row takes 14% of the height, clamped to 18..34 dp; the digits get the rest,
        // and their size is also capped by the available width.
        val labelHeight = ((maxHeight * 0.14f).coerceAtMost(34.dp)).coerceAtLeast(18.dp)
        // The floor of 1 dp keeps the height positive when the view is shorter than the label's 18
        // dp minimum; for example, 10 dp tall would otherwise give -8 dp.
        val numberHeight = (maxHeight - labelHeight).coerceAtLeast(1.dp)
        // Example: maxHeight 300 dp and maxWidth 360 dp give labelHeight 34 dp (42 clamped),
        // numberHeight 266 dp, then min(260.7, 209.3) = 209.3 dp. The 40 dp floor holds even when
        // it exceeds numberHeight.
        val digitSize = ((numberHeight * 0.98f).coerceAtMost(maxWidth / 1.72f)).coerceAtLeast(40.dp)

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.fillMaxWidth().height(numberHeight), contentAlignment = Alignment.Center) {
                // The digit box has a fixed height and centers Number, so the unit row stays in
                // place whichever way the text is sized.
                Number(speedKmh, digitSize, overspeed)
            }
            // Font padding is turned off and the label is centered in its row.
            Box(Modifier.height(labelHeight), contentAlignment = Alignment.Center) {
                BasicText(
                    unit.speedLabel,
                    modifier = Modifier.wrapContentHeight(unbounded = true),
                    style = TextStyle(
                        color = if (overspeed) RideStyle.finish else RideStyle.accent,
                        fontSize = (labelHeight * 0.9f).fixedSp(),
                        fontWeight = FontWeight.Bold,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                    ),
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
private fun Number(speedKmh: Double?, size: Dp, over: Boolean) {
    val parts = DigitalSpeed.parts(speedKmh)
    val density = LocalDensity.current
    // A null speed draws the integer piece at 60% of size, so the placeholder looks lighter than a
    // real reading.
    val intSize = with(density) { (if (speedKmh == null) size * 0.6f else size).toSp() }
    // The decimal piece is 46% of the full size whatever the speed, so it stays subordinate to the
    // integer digits.
    val fracSize = with(density) { (size * 0.46f).toSp() }
    val intStyle = SpanStyle(
        color = if (speedKmh == null) RideStyle.secondaryText else (if (over) RideStyle.finish else Color.White),
        fontWeight = if (speedKmh == null) FontWeight.Normal else FontWeight.Black,
    )
    // In overspeed the decimal uses the finish colour at 75% alpha rather than gray, so the whole
    // number reads as over the limit.
    val fracStyle = SpanStyle(
        color = if (over) RideStyle.finish.copy(alpha = 0.75f) else RideStyle.secondaryText,
        fontWeight = FontWeight.Bold,
    )
    // The integer and the decimal shrink by the same scale factor.
    AutoSizeAnnotatedText(
        minScale = 0.3f,
        style = TextStyle(
            fontFeatureSettings = TABULAR_DIGITS,
            textAlign = TextAlign.Center,
        ),
        modifier = Modifier.fillMaxWidth().wrapContentHeight(align = Alignment.CenterVertically, unbounded = true),
        build = { scale ->
            buildAnnotatedString {
                // The first piece is appended before the second with no separator between them, so
                // any dot has to be part of the strings that parts returns.
                withStyle(intStyle.copy(fontSize = intSize * scale)) { append(parts.first) }
                withStyle(fracStyle.copy(fontSize = fracSize * scale)) { append(parts.second) }
            }
        },
    )
}

@Preview
@Composable
private fun DigitalOverspeedPreview() {
    // Renders a 23.4 reading against a 20.0 limit in a 240 dp tall box, to preview the overspeed
    // colours.
    Box(Modifier.background(RideStyle.background).padding(16.dp).height(240.dp), contentAlignment = Alignment.TopStart) { DigitalSpeedView(23.4, overspeedLimit = 20.0) }
}

@Preview
@Composable
private fun DigitalWidePreview() {
    // Two rows of equal weight compare a three-digit reading with the null placeholder at the same
    // height.
    Column(Modifier.background(RideStyle.background).padding(16.dp).height(480.dp), horizontalAlignment = Alignment.Start) {
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { DigitalSpeedView(100.0) }
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { DigitalSpeedView(null) }
    }
}
