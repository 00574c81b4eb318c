/*
 * Draws a fixed 20 dp circle whose fill follows the live flag; with no modifier parameter, callers
 * cannot change its size.
 */
package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kr.belrodex.speedometer.ui.components.RideStyle

// Round map marker: accent colour while live, gray otherwise, with a white rim
@Composable
internal fun RideMarkerDot(isLive: Boolean) {
    // Size comes first so the fill and the rim share the 20 dp bounds; the 3 dp border is drawn
    // over the fill's edge.
    Box(
        Modifier
            .size(20.dp)
            .background(if (isLive) RideStyle.accent else RideStyle.gray(0.6f), CircleShape)
            .border(3.dp, Color.White, CircleShape)
    )
}
