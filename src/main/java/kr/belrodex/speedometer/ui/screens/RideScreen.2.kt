package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import kr.belrodex.core.RideState
import kr.belrodex.speedometer.QuickAction
import kr.belrodex.speedometer.QuickActionRouter
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.session.RideLog
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.session.SpeedTheme
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.sheets.RideReportMode
import kr.belrodex.speedometer.ui.sheets.RideReportScreen
import kr.belrodex.speedometer.ui.sheets.SettingsSheet

@Composable
fun RideScreen(
    session: RideSession,
    modifier: Modifier = Modifier,
    quickActions: QuickActionRouter? = null,
) {
    var showsSettings by rememberSaveable { mutableStateOf(false) }
    // 설정 시트를 기록 섹션으로 열지 여부.
    var settingsOpensHistory by rememberSaveable { mutableStateOf(false) }
    // A counter, not a flag, so two shortcuts in a row still give two distinct keys.
    // rememberSaveable keeps it across configuration changes along with the sheet flags.
    var settingsGeneration by rememberSaveable { mutableStateOf(0) }
    val settings = session.settings

    // This runs once per session instance and again if a different session is passed.
    LaunchedEffect(session) { session.onAppear() }

    // 아이콘 바로가기: 대기 중인 동작이 바뀌면 꺼내서 실행한다.
    LaunchedEffect(quickActions?.pending) {
        val router = quickActions ?: return@LaunchedEffect
        // take() removes the pending action, so each shortcut runs at most once. It runs again
        // only when pending changes and this effect restarts.
        val action = router.take() ?: return@LaunchedEffect
        // 리포트가 표시 중이면 바로가기를 무시한다.
        if (session.report != null) {
            RideLog.log(RideLog.Category.UI, "바로가기 무시(리포트 표시 중): ${action.shortcutId}")
            return@LaunchedEffect
        }
        RideLog.log(RideLog.Category.UI, "바로가기 실행: ${action.shortcutId}")
        when (action) {
            QuickAction.START_RIDE -> {
                showsSettings = false
                val authorization = session.locationAuthorization
                val blocked = authorization == LocationAuthorization.DENIED ||
                    authorization == LocationAuthorization.RESTRICTED ||
                    authorization == LocationAuthorization.LOCATION_OFF
                // The ride starts only from IDLE with location usable. Otherwise this shortcut
                // only closes settings.
                if (session.snapshot.state == RideState.IDLE && !blocked) session.start()
            }
            QuickAction.HISTORY -> {
                settingsOpensHistory = true
                settingsGeneration++
                showsSettings = true
            }
            QuickAction.MAP_MODE -> {
                showsSettings = false
                settings.speedTheme = SpeedTheme.MAP
            }
            QuickAction.SETTINGS -> {
                settingsOpensHistory = false
                settingsGeneration++
                showsSettings = true
            }
        }
    }

    Box(modifier.fillMaxSize().background(RideStyle.background)) {
        val snapshot = session.snapshot
        val gpsSignal = session.gpsSignal
        val locationAuthorization = session.locationAuthorization
        val coordinate = session.coordinate
        val course = session.course
        val routeCoordinates = session.routeCoordinates
        val saving = session.isSaving
        val estimatedSpeedKmh = session.estimatedSpeedKmh
        val level = session.battery.level
        val charging = session.battery.isCharging
        val powerSaving = session.powerSaving
        val effectiveOverspeedLimit = session.effectiveOverspeedLimit
        val slowdownReasons = session.slowdownReasons
        val gradePercent = session.gradePercent
        val ascentMeters = session.ascentMeters
        val altitudeMeters = session.altitudeMeters
        val maxAltitudeMeters = session.maxAltitudeMeters
        val overspeedSeconds = session.overspeedSeconds
        val overspeedHighlighted = session.overspeedHighlighted
        val unit = settings.unit
        val weather = session.weather
        val usesFahrenheit = settings.usesFahrenheit
        val relativeWind = session.relativeWind
        val heading = session.heading
        val speedTheme = settings.speedTheme
        val mapNorthUp = settings.mapNorthUp
        val showsCompass = settings.showsCompass
        RideDashboard(
            snapshot = snapshot,
            gpsSignal = gpsSignal,
            locationAuthorization = locationAuthorization,
            coordinate = coordinate,
            course = course,
            routeCoordinates = routeCoordinates,
            saving = saving,
            speedTheme = speedTheme,
            onSpeedThemeChange = { settings.speedTheme = it },
            actions = RideActions(
                onStart = { session.start() },
                onPause = { session.pause() },
                onResume = { session.resume() },
                onFinish = { session.prepareReport() },
                onDiscard = { session.discard() },
                onRequestLocationPermission = { session.requestLocationPermission() },
                onTogglePowerSaving = { session.togglePowerSaving() },
                onToggleMapNorthUp = { settings.mapNorthUp = !settings.mapNorthUp },
                onOpenSettings = { settingsOpensHistory = false; showsSettings = true },
            ),
            estimatedSpeedKmh = estimatedSpeedKmh,
            level = level,
            charging = charging,
            powerSaving = powerSaving,
            effectiveOverspeedLimit = effectiveOverspeedLimit,
            slowdownReasons = slowdownReasons,
            gradePercent = gradePercent,
            ascentMeters = ascentMeters,
            altitudeMeters = altitudeMeters,
            maxAltitudeMeters = maxAltitudeMeters,
            overspeedSeconds = overspeedSeconds,
            overspeedHighlighted = overspeedHighlighted,
            unit = unit,
            weather = weather,
            usesFahrenheit = usesFahrenheit,
            relativeWind = relativeWind,
            heading = heading,
            mapNorthUp = mapNorthUp,
            showsCompass = showsCompass,
        )
        if (showsSettings) {
            // Bumping settingsGeneration gives SettingsSheet a new identity, so it is rebuilt and
            // its remembered state is dropped. A shortcut then applies openToHistory even when the
            // sheet is already open. onOpenSettings leaves the generation unchanged, so the
            // settings button keeps an open sheet's state.
            key(settingsGeneration) {
                SettingsSheet(
                    session = session,
                    onClose = { showsSettings = false },
                    openToHistory = settingsOpensHistory,
                )
            }
        }
        val record = session.report
        // The report is drawn after the dashboard and settings in the same Box, so it sits on top
        // of both.
        if (record != null) {
            RideReportScreen(
                record = record,
                onClose = { session.closeReport() },
                unit = settings.unit,
                usesFahrenheit = settings.usesFahrenheit,
                mode = if (session.reportIsSaved) RideReportMode.FINISHING_SAVED else RideReportMode.FINISHING_UNSAVED,
                isSaving = session.isSaving,
                historyError = session.reportError,
                onSave = { session.saveReport() },
                onDiscard = { session.discardReport() },
                onContinue = { session.continueRide() },
            )
        }
    }
}
