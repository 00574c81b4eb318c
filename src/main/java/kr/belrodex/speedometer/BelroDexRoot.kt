/*
 * Composes the app root, with the ride screen underneath and a splash overlay on top. The splash
 * is shown at most once per process, using a flag kept on MainActivity, and fades out after
 * `SPLASH_DURATION_MILLIS`.
 */
package kr.belrodex.speedometer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.ui.components.SPLASH_DURATION_MILLIS
import kr.belrodex.speedometer.ui.screens.RideScreen

/**
 * 앱 화면의 뿌리 — 주행 화면 위에 스플래시를 프로세스당 한 번 띄웠다가 서서히 걷는다.
 */
@Composable
fun BelroDexRoot(session: RideSession, quickActions: QuickActionRouter) {
    // The start value reads the process-wide flag, so an activity recreated later in the same
    // process starts with the splash already hidden.
    var showsSplash by remember { mutableStateOf(!MainActivity.splashShown) }
    LaunchedEffect(Unit) {
        if (!showsSplash) return@LaunchedEffect
        // The flag is set before the delay, so if the activity is recreated during the wait, the
        // new composition reads true and skips the splash.
        MainActivity.splashShown = true
        delay(SPLASH_DURATION_MILLIS)
        showsSplash = false
    }
    Box(Modifier.fillMaxSize()) {
        RideScreen(session, quickActions = quickActions)
        // `EnterTransition.None` shows the splash fully opaque on the first frame; only its
        // removal is animated.
        AnimatedVisibility(visible = showsSplash, enter = EnterTransition.None, exit = fadeOut()) {
            SplashOverlay()
        }
    }
}
