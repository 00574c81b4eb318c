package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import kr.belrodex.core.RideSnapshot
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.GPSSignal
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.session.SpeedTheme
import kr.belrodex.speedometer.ui.components.RideStyle

@Composable
private fun PowerSavingPanel() {
    // Modifier order matters here. The background is drawn before the clip, and the clip comes
    // before verticalScroll, so scrolled text stays inside the rounded corners. Padding after the
    // scroll sits inside the scrolling content rather than around the viewport.
    Column(
        // The whole panel is read by accessibility services as one merged node.
        modifier = Modifier.fillMaxSize().background(RideStyle.panel, RoundedCornerShape(RideStyle.cornerRadius)).clip(RoundedCornerShape(RideStyle.cornerRadius)).verticalScroll(rememberScrollState()).padding(14.dp).semantics(mergeDescendants = true) {  },
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description because it is decorative, and the merged node is
        // read from the texts below.
        Icon(Icons.Filled.Eco, null, Modifier.size(38.dp), tint = RideStyle.start)
        FixedText(L("절전 모드"), 22.dp, FontWeight.Black, Color.White, textAlign = TextAlign.Center)
        FixedText(L("지도를 숨기고 화면을 어둡게 했습니다. 센서와 잠금화면 요약도 드물게 갱신합니다."), 14.dp, FontWeight.Medium, RideStyle.secondaryText, textAlign = TextAlign.Center)
        FixedText(L("배터리 아이콘을 누르면 원래대로 돌아갑니다."), 14.dp, FontWeight.SemiBold, RideStyle.accent, textAlign = TextAlign.Center)
    }
}

/**
 * The last point also serves as lastLocation in the previews, so the current position sits at the
 * end of the drawn route.
 */
private val previewRoute = listOf(
    LatLng(37.5665, 126.9780),
    LatLng(37.5690, 126.9830),
    LatLng(37.5715, 126.9870),
)

/**
 * The durations are kept consistent: 2,950 moving seconds plus 850 stopped seconds equals 3,800
 * elapsed seconds.
 */
private val previewRunning = RideSnapshot(
    distanceKm = 42.7,
    maxSpeedKmh = 93.4,
    averageMovingSpeedKmh = 58.2,
    elapsedSeconds = 3_800,
    movingSeconds = 2_950,
    stoppedSeconds = 850,
    elevationGainM = 312.0,
    elevationLossM = 298.0,
    isActive = true,
    isPaused = false,
)

/**
 * These three previews pass identical ride data and differ only in theme, so any visual difference
 * comes from the theme alone.
 */
@Preview
@Composable
private fun DashboardPreview() {
    RideDashboard(
        running = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        lastLocation = previewRoute.last(),
        speed = 40.0,
        route = previewRoute,
        hasWeatherAlert = false,
        theme = SpeedTheme.DIGITAL,
        onThemeChange = {},
        actions = RideActions(),
    )
}

@Preview
@Composable
private fun DashboardLandscapePreview() {
    RideDashboard(
        running = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        lastLocation = previewRoute.last(),
        speed = 40.0,
        route = previewRoute,
        hasWeatherAlert = false,
        theme = SpeedTheme.GAUGE,
        onThemeChange = {},
        actions = RideActions(),
    )
}

@Preview
@Composable
private fun DashboardMapPreview() {
    RideDashboard(
        running = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        lastLocation = previewRoute.last(),
        speed = 40.0,
        route = previewRoute,
        hasWeatherAlert = false,
        theme = SpeedTheme.MAP,
        onThemeChange = {},
        actions = RideActions(),
    )
}
