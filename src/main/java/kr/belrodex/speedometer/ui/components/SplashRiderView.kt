/*
 * Animates a splash drawing by passing elapsed seconds from the frame clock to SplashRider.draw
 * inside a Canvas. A LaunchedEffect writes the time to shared state on each frame, and the Canvas
 * reads that state, so each write triggers a redraw. Drawing uses a fixed 300 by 200 space that is
 * scaled evenly and centered.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun SplashRiderView(modifier: Modifier = Modifier) {
    val time = remember { mutableDoubleStateOf(0.0) }
    LaunchedEffect(Unit) {
        // The first frame only fixes the start time; later frames report seconds since then.
        val start = withFrameNanos { it }
        // Loops until the effect is cancelled when the view leaves composition.
        while (true) {
            withFrameNanos { frameTime ->
                time.doubleValue = (frameTime - start) / 1_000_000_000.0
            }
        }
    }

    // Content is hidden from accessibility.
    Canvas(modifier = modifier.clipToBounds().clearAndSetSemantics {}) {
        // For example, a 600 by 200 canvas gives scale min(2, 1) = 1, centering the content with a
        // 150 pixel left margin.
        val scale = minOf(size.width / 300f, size.height / 200f)
        withTransform({
            translate(
                left = (size.width - 300f * scale) / 2f,
                top = (size.height - 200f * scale) / 2f,
            )
            scale(scaleX = scale, scaleY = scale, pivot = Offset.Zero)
            // Applied after scaling, so the 10 unit downward shift becomes 10 times scale pixels.
            translate(left = 0f, top = 10f)
        }) {
            SplashRider.draw(this, time.doubleValue)
        }
    }
}

@Preview
@Composable
private fun SplashRiderPreview() {
    Box(
        modifier = Modifier.background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        SplashRiderView(modifier = Modifier.size(300.dp, 200.dp))
    }
}
