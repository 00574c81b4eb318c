package kr.belrodex.speedometer.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlin.math.floor

/** Tabular (fixed-width) digits so numbers don't jitter as they change. */
const val TABULAR_DIGITS = "tnum"

/**
 * Converts a Dp size to sp at the current density, so the resulting text size
 * does not follow the user's font scale.
 */
@Composable
fun Dp.fixedSp(): TextUnit = with(LocalDensity.current) { toSp() }

/**
 * Rounds to the nearest integer:
 * - NaN → 0
 * - ±Infinity → 0
 * - finite → nearest, ties away from zero
 */
fun roundedInt(value: Double): Int {
    if (!value.isFinite()) return 0
    // Mirroring negatives keeps ties away from zero: 2.5 gives 3 and -2.5 gives -3, where
    // floor(value + 0.5) alone would give -2.
    return (if (value < 0) -floor(-value + 0.5)
    else floor(value + 0.5)).toInt()
}

/** A long label that must FIT once (not wrap, not ellipsize) — shrink, never wrap. */
@Composable
fun AutoSizeAnnotatedText(
    minScale: Float,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    build: (scale: Float) -> AnnotatedString,
) {
    val measurer = rememberTextMeasurer()
    val effectiveStyle = style.merge(
        // Drop the extra font padding so the line box fits the text itself.
        TextStyle(
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        ),
    )
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        val maxWidthPx = constraints.maxWidth
        val hasWidth = constraints.hasBoundedWidth
        val full = build(1f)
        // Measured once per change of text, style, width or minScale rather than on every
        // recomposition.
        val scale = remember(full, effectiveStyle, maxWidthPx, hasWidth, minScale) {
            // With unbounded width there is nothing to fit, so the text keeps full size.
            if (!hasWidth) {
                1f
            } else {
                // Measure the single-line width and scale it down to fit, with a
                // small margin, never below minScale.
                val naturalWidth = measurer.measure(
                    full, effectiveStyle, softWrap = false, maxLines = 1,
                ).size.width
                // The zero check avoids dividing by an empty width. Example: 250px of text in
                // 200px gives 200 / 250 * 0.985 = 0.788; with minScale 0.9 it stays 0.9 and the
                // overflow is clipped.
                if (naturalWidth > maxWidthPx && naturalWidth > 0) {
                    (maxWidthPx / naturalWidth.toFloat() * 0.985f).coerceIn(minScale, 1f)
                } else {
                    1f
                }
            }
        }
        // At full scale the already built string is reused instead of calling build again.
        BasicText(
            text = if (scale == 1f) full else build(scale),
            style = effectiveStyle,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/**
 * Single-line centred text at a fixed size. The default minScale of 1 means it never shrinks and
 * clips instead.
 */
@Composable
fun AutoSizeText(
    text: String,
    fontSize: Dp,
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    fontWeight: FontWeight = FontWeight.Normal,
    minScale: Float = 1f,
    tabularDigits: Boolean = false,
) {
    val spFontSize = fontSize.fixedSp()
    AutoSizeAnnotatedText(
        minScale = minScale,
        modifier = modifier,
        style = TextStyle(
            color = color,
            fontWeight = fontWeight,
            fontFeatureSettings = if (tabularDigits) TABULAR_DIGITS else null,
            textAlign = TextAlign.Center,
        ),
        build = { scale ->
            AnnotatedString(text, SpanStyle(fontSize = spFontSize * scale))
        },
    )
}

/**
 * Press feedback: scales to 0.97 while pressed and, when a shape is given,
 * clips to it and dims the content with a 12% black overlay.
 */
fun Modifier.pressable(interactionSource: InteractionSource, shape: Shape?): Modifier = composed {
    val pressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.97f else 1f, animationSpec = tween(120), label = "pressScale",
    )
    val dim by animateFloatAsState(
        targetValue = if (pressed) 0.12f else 0f, animationSpec = tween(120), label = "pressDim",
    )
    // graphicsLayer scales only at draw time, so the pressed element's layout size and its
    // neighbours do not move.
    this.graphicsLayer {
        scaleX = scale; scaleY = scale
    }.then(
        if (shape != null) Modifier.clip(shape).drawWithContent {
            drawContent()
            // Once the fade-out reaches zero, no overlay is drawn.
            if (dim > 0f) drawRect(Color.Black.copy(alpha = dim))
        } else Modifier,
    )
}
