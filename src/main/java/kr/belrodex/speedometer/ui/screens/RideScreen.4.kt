package kr.belrodex.speedometer.ui.screens

import android.provider.Settings
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import kr.belrodex.speedometer.ui.components.RideStyle

// Helpers that animate the overspeed tint amount and paint the overspeed background behind a modifier.
@Composable
private fun overspeedTintAmount(highlighted: Boolean): State<Float> {
    val resolver = LocalContext.current.contentResolver
    // Animations are treated as disabled when the system animator duration scale is zero.
    val reduceMotion = remember(highlighted) {
        // Re-read whenever highlighted flips, so a changed system setting applies at the next
        // toggle; an absent setting counts as 1, animations on.
        Settings.Global.getFloat(
            resolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) == 0f
    }
    return animateFloatAsState(
        targetValue = if (highlighted) 1f else 0f,
        animationSpec = RideStyle.overspeedAnimation(highlighted, reduceMotion),
        label = "overspeedTint",
    )
}

private fun Modifier.overspeedBackground(amount: State<Float>): Modifier = drawBehind {
    // Reading the state inside the draw lambda makes animation frames redraw only, without
    // recomposing; 0 paints the plain background, 1 the overspeed colour.
    drawRect(lerp(RideStyle.background, RideStyle.overspeedBackground, amount.value))
}
