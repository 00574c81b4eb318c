package kr.belrodex.speedometer.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import kr.belrodex.core.RideState
import kr.belrodex.speedometer.session.GPSSignal
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.session.SpeedTheme

/**
 * The 854x412 size renders the landscape layout, and backgroundColor is ARGB, so 0xFF000000 is
 * opaque black.
 */
@Preview(name = "Dashboard / Map Dark Landscape", showBackground = true, backgroundColor = 0xFF000000, widthDp = 854, heightDp = 412)
@Composable
private fun DashboardMapLandscapePreview() {
    // previewRoute.last() throws on an empty list, so previewRoute must hold at least one point
    // for the authorized previews.
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        lastAuthorizedLocation = previewRoute.last(),
        cameraZoom = 40.0,
        route = previewRoute,
        isDark = false,
        theme = SpeedTheme.MAP,
        onThemeChange = {},
        actions = RideActions(),
        showSpeedLimit = true
    )
}

@Preview(name = "Dashboard / Permission", showBackground = true, backgroundColor = 0xFF000000, widthDp = 402, heightDp = 874)
@Composable
private fun DashboardDeniedPreview() {
    // The copy keeps previewRunning's other values and changes only the state to IDLE, so no ride
    // is shown in progress.
    val snap = previewRunning.copy(state = RideState.IDLE)
    // With location denied there is no fix, route or zoom to show, so these inputs are null or
    // empty.
    RideDashboard(
        snapshot = snap,
        signal = GPSSignal.NONE,
        authorization = LocationAuthorization.DENIED,
        lastAuthorizedLocation = null,
        cameraZoom = null,
        route = emptyList(),
        isDark = false,
        theme = SpeedTheme.DIGITAL,
        onThemeChange = {},
        actions = RideActions()
    )
}

@Preview(name = "Overspeed / Portrait", showBackground = true, backgroundColor = 0xFF000000, widthDp = 402, heightDp = 874)
@Composable
private fun DashboardOverspeedPreview() {
    // isOverspeed and speedLimitKph are set together here. The non-overspeed previews leave both
    // at their defaults.
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        lastAuthorizedLocation = previewRoute.last(),
        cameraZoom = 40.0,
        route = previewRoute,
        isDark = false,
        theme = SpeedTheme.DIGITAL,
        onThemeChange = {},
        actions = RideActions(),
        isOverspeed = true,
        speedLimitKph = 20.0
    )
}

/**
 * These are the same overspeed inputs as the portrait preview, changing only the size and theme,
 * so each theme's overspeed look can be compared.
 */
@Preview(name = "Overspeed / Landscape", showBackground = true, backgroundColor = 0xFF000000, widthDp = 854, heightDp = 412)
@Composable
private fun DashboardOverspeedLandscapePreview() {
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        lastAuthorizedLocation = previewRoute.last(),
        cameraZoom = 40.0,
        route = previewRoute,
        isDark = false,
        theme = SpeedTheme.GAUGE,
        onThemeChange = {},
        actions = RideActions(),
        isOverspeed = true,
        speedLimitKph = 20.0
    )
}

@Preview(name = "Overspeed / Map (Hooligan)", showBackground = true, backgroundColor = 0xFF000000, widthDp = 854, heightDp = 412)
@Composable
private fun DashboardOverspeedMapPreview() {
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        lastAuthorizedLocation = previewRoute.last(),
        cameraZoom = 40.0,
        route = previewRoute,
        isDark = false,
        theme = SpeedTheme.MAP,
        onThemeChange = {},
        actions = RideActions(),
        isOverspeed = true,
        speedLimitKph = 20.0
    )
}
