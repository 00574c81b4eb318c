package kr.belrodex.speedometer.ui.components

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object RideStyle {
    val background = Color.Black
    val panel = Color(0xFF1A1A1A)
    val panelStroke = Color(0xFF383838)
    val secondaryText = Color(0xFFB8B8B8)   // muted gray
    val accent = Color(0.70f, 0.90f, 0.25f) // yellow-green
    val start = Color(0.22f, 0.86f, 0.36f)  // green
    val pause = Color(1f, 0.74f, 0.04f)     // amber
    val finish = Color(1f, 0.25f, 0.21f)    // red
    /**
     * The warning color is the same amber as the pause color.
     */
    val warning = Color(1f, 0.74f, 0.04f)   // amber

    // cornerRadius 16, red-tinted overspeed state,
    // fast-on/slow-off animation (reduce-motion → snap).
    val cornerRadius = 16.dp
    const val overspeedTintOpacity = 0.24f
    const val overspeedBorderOpacity = 0.6f
    val overspeedBackground = Color(0xFF3D0F0D)   // deep-red overspeed ground
    val overspeedBorderWidth = 2.dp

    /**
     * Equal channels give a neutral gray. A white of 0 is black and 1 is white.
     */
    fun gray(white: Float, alpha: Float = 1.0f): Color =
        Color(white, white, white, alpha)

    /**
     * The tint comes on in 400 ms and fades over 600 ms. With reduce-motion it switches at once.
     */
    fun overspeedAnimation(on: Boolean, reduceMotion: Boolean): AnimationSpec<Float> =
        if (reduceMotion) snap()
        else if (on) tween(durationMillis = 400, easing = EaseIn)
        else tween(durationMillis = 600, easing = EaseOut)
}
