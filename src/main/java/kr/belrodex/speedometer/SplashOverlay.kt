/*
 * The receiver is AnimatedVisibilityScope, so this can only be placed inside an AnimatedVisibility
 * block that animates it in and out.
 */
package kr.belrodex.speedometer

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import kr.belrodex.speedometer.ui.components.SplashView

@Composable
internal fun AnimatedVisibilityScope.SplashOverlay() {
    SplashView(
        // Swallows taps while the splash is visible.
        modifier = Modifier.pointerInput(Unit) {
            // The empty handler still consumes taps, and the Unit key keeps the detector from ever
            // restarting.
            detectTapGestures(onTap = {
            })
        },
    )
}
