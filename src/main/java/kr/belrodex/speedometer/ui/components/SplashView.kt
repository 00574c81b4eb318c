/*
 * Shows a full-screen black splash that animates in and signals completion after a fixed delay.
 * One spring-driven progress value, t, rises from 0 to 1 and drives three motions: the rider
 * slides in from the left, the title block rises slightly, and the credits fade in. A separate
 * timer effect calls the finish callback when the duration has elapsed, whatever state the
 * animation is in. The whole screen is exposed to accessibility as a single description, and all
 * content stays inside the safe-drawing insets.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kr.belrodex.speedometer.i18n.L

/**
 * Default splash length: 3,600 ms, so onFinished fires after 3.6 seconds.
 */
const val SPLASH_DURATION_MILLIS = 3_600L

/**
 * onFinished is optional; when it is null, the splash simply stays on screen after the timer ends.
 */
@Composable
fun SplashView(
    modifier: Modifier = Modifier,
    durationMillis: Long = SPLASH_DURATION_MILLIS,
    onFinished: (() -> Unit)? = null,
) {
    // Remembered so that recompositions keep animating the same progress value instead of
    // restarting it from 0.
    val appear = remember { Animatable(0f) }
    // Keyed on Unit, so the spring runs once per entry into composition. A low stiffness with
    // damping 0.85 (below 1) gives a slow rise that can overshoot 1 slightly before it settles.
    LaunchedEffect(Unit) {
        appear.animateTo(
            targetValue = 1f,
            animationSpec = spring(dampingRatio = 0.85f, stiffness = 80.6f),
        )
    }

    // Lets the timer call the latest callback without restarting the delay when the caller passes
    // a new lambda.
    val finished by rememberUpdatedState(onFinished)
    // Keyed on durationMillis: changing it cancels the pending wait and starts a new full delay.
    LaunchedEffect(durationMillis) {
        delay(durationMillis)
        finished?.invoke()
    }

    // Reading appear.value here makes this content recompose on every animation frame.
    val t = appear.value
    // One description replaces the semantics of every child, so screen readers announce a single
    // label rather than each text in turn.
    val label = L("라이딩바이크 시작 중. 제작 홍길동, 김철수")
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .clearAndSetSemantics { contentDescription = label }
            .windowInsetsPadding(WindowInsets.safeDrawing),
        contentAlignment = Alignment.TopStart,
    ) {
        // The rider offset is -320dp times (1 - t): at t = 0 it is -320dp, past its own 300dp
        // width; at t = 0.5 it is -160dp; at t = 1 it is 0.
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Rider slides in from the left while the appear animation runs.
            SplashRiderView(
                modifier = Modifier
                    .size(width = 300.dp, height = 200.dp)
                    .offset(x = (-320).dp * (1f - t)),
            )
            // The title block starts 10dp below its resting place and rises as t grows. Spring
            // overshoot briefly makes this offset slightly negative.
            Column(
                modifier = Modifier.offset(y = 10.dp * (1f - t)),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SplashText(L("라이딩바이크"), size = 34.dp, weight = FontWeight.Black, color = Color.White)
                SplashText(L("자전거 속도계"), size = 16.dp, weight = FontWeight.SemiBold, color = RideStyle.secondaryText)
            }
        }
        // Alpha is clamped because the spring can push t just past 1, and alpha is only meaningful
        // from 0 to 1.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 28.dp)
                .alpha(t.coerceIn(0f, 1f)),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SplashText(L("제작"), size = 12.dp, weight = FontWeight.SemiBold, color = RideStyle.secondaryText)
            SplashText(L("홍길동 / 김철수"), size = 16.dp, weight = FontWeight.Bold, color = Color.White.copy(alpha = 0.9f))
            SplashText(
                L("안전하게 달리자, 철수야!"),
                size = 13.dp,
                weight = FontWeight.Medium,
                color = RideStyle.accent.copy(alpha = 0.9f),
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

@Composable
private fun SplashText(
    text: String,
    size: Dp,
    weight: FontWeight,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // Font padding is turned off so the text box fits the requested size tightly. The size arrives
    // as a Dp and goes through fixedSp before use.
    BasicText(
        text = text,
        modifier = modifier,
        style = TextStyle(
            color = color,
            fontSize = size.fixedSp(),
            fontWeight = weight,
            textAlign = TextAlign.Center,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        ),
    )
}

/**
 * Renders the splash with its defaults; onFinished is null, so nothing happens when the timer
 * ends.
 */
@Preview
@Composable
private fun SplashViewPreview() {
    SplashView()
}
