/*
 * Connects a ride session to the on-screen dashboard, the settings sheet and the ride report, and
 * runs home-screen shortcut actions against the session. RideScreen reads every session and
 * settings value, passes them down as plain arguments, and stacks the settings sheet and the
 * report above the dashboard. RideDashboard works out the speed to show and the status label, then
 * builds slot lambdas for the top bar, status strip, speed, stats, map and controls. It arranges
 * those slots either over a full-screen map through MapThemeLayout, or in a landscape row or a
 * portrait column. The map layout measures the part of the screen not covered by overlays and
 * feeds it back to the map as content padding. The overspeed highlight is an animated amount that
 * tints either the whole background or the floating map panel.
 */
package kr.belrodex.speedometer.ui.screens

import android.provider.Settings
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import kotlin.math.max
import kr.belrodex.core.RelativeWind
import kr.belrodex.core.RideSnapshot
import kr.belrodex.core.RideState
import kr.belrodex.core.RideUnit
import kr.belrodex.core.SlowdownReason
import kr.belrodex.speedometer.QuickAction
import kr.belrodex.speedometer.QuickActionRouter
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.GPSSignal
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.session.RideLog
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.session.SpeedTheme
import kr.belrodex.speedometer.session.WeatherInfo
import kr.belrodex.speedometer.ui.components.AutoSizeText
import kr.belrodex.speedometer.ui.components.BatteryBadge
import kr.belrodex.speedometer.ui.components.RideControls
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.SlowdownLimitBadge
import kr.belrodex.speedometer.ui.components.SpeedView
import kr.belrodex.speedometer.ui.components.StatsDensity
import kr.belrodex.speedometer.ui.components.StatsGrid
import kr.belrodex.speedometer.ui.components.WeatherBadge
import kr.belrodex.speedometer.ui.components.roundedInt
import kr.belrodex.speedometer.ui.components.statsGridHeight
import kr.belrodex.speedometer.ui.sheets.RideReportMode
import kr.belrodex.speedometer.ui.sheets.RideReportScreen
import kr.belrodex.speedometer.ui.sheets.SettingsSheet

// Shared layout and colour constants for the ride map panel and top bar, plus the preview data
// used for ride screen previews.

private const val MAP_PANEL_LANDSCAPE_FRACTION = 0.42f
internal val TOP_BAR_PICKER_MIN_WIDTH = 180.dp

/**
 * Box children draw in order, so the report, when present, sits above the settings sheet, and both
 * sit above the dashboard. Shortcut actions from quickActions change only this screen's sheet
 * state or the session and settings; with no router, the shortcut effect does nothing.
 */
@Composable
fun RideScreen(
    session: RideSession,
    modifier: Modifier = Modifier,
    quickActions: QuickActionRouter? = null,
) {
    // rememberSaveable keeps whether the sheet is open across configuration changes such as
    // rotation.
    var showsSettings by rememberSaveable { mutableStateOf(false) }
    // 설정 시트를 기록 섹션으로 열지 여부.
    var settingsOpensHistory by rememberSaveable { mutableStateOf(false) }
    // Only the HISTORY and SETTINGS shortcut branches increment this; its value is used only as
    // the key around SettingsSheet.
    var settingsGeneration by rememberSaveable { mutableStateOf(0) }
    // Settings writes further down, such as speedTheme and mapNorthUp, go through this same object
    // that the dashboard reads from.
    val settings = session.settings

    // The effect is keyed on the session instance, so onAppear runs once per session rather than
    // on every recomposition.
    LaunchedEffect(session) { session.onAppear() }

    // 아이콘 바로가기: 대기 중인 동작이 바뀌면 꺼내서 실행한다.
    LaunchedEffect(quickActions?.pending) {
        // The effect restarts whenever the pending value changes. A missing router or an empty
        // take() ends it with nothing done.
        val router = quickActions ?: return@LaunchedEffect
        val action = router.take() ?: return@LaunchedEffect
        // 리포트가 표시 중이면 바로가기를 무시한다.
        if (session.report != null) {
            RideLog.log(RideLog.Category.UI, "바로가기 무시(리포트 표시 중): ${action.shortcutId}")
            return@LaunchedEffect
        }
        RideLog.log(RideLog.Category.UI, "바로가기 실행: ${action.shortcutId}")
        when (action) {
            // Closes any open sheet, then starts a ride only from IDLE and only when location is
            // not denied, restricted or switched off. A shortcut during a running or paused ride
            // therefore just closes the sheet.
            QuickAction.START_RIDE -> {
                showsSettings = false
                val authorization = session.locationAuthorization
                val blocked = authorization == LocationAuthorization.DENIED ||
                    authorization == LocationAuthorization.RESTRICTED ||
                    authorization == LocationAuthorization.LOCATION_OFF
                if (session.snapshot.state == RideState.IDLE && !blocked) session.start()
            }
            // Setting opensHistory alone would not reach a sheet that is already open; the
            // generation bump forces a fresh sheet that reads it.
            QuickAction.HISTORY -> {
                settingsOpensHistory = true
                settingsGeneration++
                showsSettings = true
            }
            // The theme is a stored setting, so the switch to the map theme outlasts this screen.
            // The dashboard picks it up through settings.speedTheme on its next read.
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

    // Each value below is read once and passed down as a parameter, so RideDashboard depends only
    // on its arguments and the previews can drive it with fixed data.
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
        // finishAndSave calls prepareReport rather than saving: finishing opens the report, and
        // the report's own buttons then save, discard or continue the ride.
        RideDashboard(
            snapshot = snapshot,
            signal = gpsSignal,
            authorization = locationAuthorization,
            coordinate = coordinate,
            course = course,
            route = routeCoordinates,
            isSaving = saving,
            theme = speedTheme,
            onThemeChange = { settings.speedTheme = it },
            actions = RideActions(
                start = { session.start() },
                pause = { session.pause() },
                resume = { session.resume() },
                finishAndSave = { session.prepareReport() },
                discard = { session.discard() },
                requestLocation = { session.requestLocationPermission() },
                togglePowerSaving = { session.togglePowerSaving() },
                toggleNorthUp = { settings.mapNorthUp = !settings.mapNorthUp },
                openSettings = { settingsOpensHistory = false; showsSettings = true },
            ),
            estimatedSpeedKmh = estimatedSpeedKmh,
            batteryLevel = level,
            batteryCharging = charging,
            powerSaving = powerSaving,
            overspeedLimit = effectiveOverspeedLimit,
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
            northUp = mapNorthUp,
            showsCompass = showsCompass,
        )
        if (showsSettings) {
            // Bumping settingsGeneration gives SettingsSheet a new identity, so it is rebuilt and
            // its remembered state is dropped. A shortcut then applies opensHistory even when the
            // sheet is already open. openSettings leaves the generation unchanged, so the
            // settings button keeps an open sheet's state.
            key(settingsGeneration) {
                SettingsSheet(
                    session = session,
                    onDismiss = { showsSettings = false },
                    opensHistory = settingsOpensHistory,
                )
            }
        }
        // A non-null report replaces nothing; it is drawn over the dashboard and any open sheet.
        // Its mode follows reportIsSaved, for example FINISHING_SAVED when the record has already
        // been stored and FINISHING_UNSAVED otherwise.
        val record = session.report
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

/**
 * 주행 대시보드: 상단 바, 상태 strip, 속도판, 스탯, 지도(또는 대체 패널), 컨트롤을 배치한다.
 */
@Composable
fun RideDashboard(
    snapshot: RideSnapshot,
    signal: GPSSignal,
    authorization: LocationAuthorization,
    coordinate: LatLng?,
    course: Double?,
    route: List<LatLng>,
    isSaving: Boolean,
    theme: SpeedTheme,
    onThemeChange: (SpeedTheme) -> Unit,
    actions: RideActions,
    modifier: Modifier = Modifier,
    estimatedSpeedKmh: Double? = null,
    batteryLevel: Int? = null,
    batteryCharging: Boolean = false,
    powerSaving: Boolean = false,
    overspeedLimit: Double? = null,
    slowdownReasons: List<SlowdownReason> = emptyList(),
    gradePercent: Double? = null,
    ascentMeters: Double? = null,
    altitudeMeters: Double? = null,
    maxAltitudeMeters: Double? = null,
    overspeedSeconds: Double = 0.0,
    overspeedHighlighted: Boolean = false,
    unit: RideUnit = RideUnit.METRIC,
    weather: WeatherInfo? = null,
    usesFahrenheit: Boolean = false,
    relativeWind: RelativeWind? = null,
    heading: Double? = null,
    northUp: Boolean = false,
    showsCompass: Boolean = true,
) {
    // True only when locations are allowed, there is no GPS signal and a sensor estimate exists.
    // It drives the warning capsule, so the capsule never shows without an estimated value behind
    // it.
    val isSpeedEstimated = authorization.canReceiveLocations &&
        signal == GPSSignal.NONE &&
        estimatedSpeedKmh != null
    // Checks are ordered: no location permission or an idle ride hides the speed, then a missing
    // GPS signal substitutes the estimate. For example, RUNNING with signal NONE and an estimate
    // of 12.3 shows 12.3 with the estimate capsule; with no estimate it shows nothing and no
    // capsule.
    val displayedSpeed = when {
        !authorization.canReceiveLocations -> null
        snapshot.state == RideState.IDLE -> null
        signal == GPSSignal.NONE -> estimatedSpeedKmh
        else -> snapshot.currentSpeedKmh
    }
    // 현재 속도가 5km/h 미만이면 진행 방향을 지도에 넘기지 않는다.
    val mapCourse = if (snapshot.currentSpeedKmh >= 5.0) course else null

    // A fixed 50dp strip that hosts the top bar content; the same lambda is reused by every layout
    // branch below.
    val topBar: @Composable () -> Unit = {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().height(50.dp)) {
            RideDashboardTopBarContent(
                actions = actions,
                authorization = authorization,
                snapshot = snapshot,
                signal = signal,
                theme = theme,
                onThemeChange = onThemeChange,
            )
        }
    }

    // Priority is paused first, then estimated speed, then the idle prompt; in any other case the
    // label draws nothing. onMap changes only the idle prompt, giving it a translucent pill so
    // white text stays readable over map tiles.
    val statusLabel: @Composable (onMap: Boolean) -> Unit = { onMap ->
        when {
            snapshot.state == RideState.PAUSED -> StatusCapsule(
                L("일시정지됨"),
                Icons.Filled.Pause,
                RideStyle.pause,
            )
            isSpeedEstimated -> StatusCapsule(
                L("GPS 없음 · 추정"),
                Icons.Filled.Sensors,
                RideStyle.warning,
                description = L("GPS 신호가 없어 센서로 추정한 속도입니다"),
            )
            snapshot.state == RideState.IDLE && authorization.canReceiveLocations && weather == null -> {
                // 지도 위에서는 배경이 있는 알약 모양으로 띄운다.
                AutoSizeText(
                    L("시작을 누르면 측정합니다"),
                    fontSize = 15.dp,
                    color = if (onMap) Color.White else RideStyle.secondaryText,
                    fontWeight = FontWeight.Bold,
                    minScale = 0.6f,
                    modifier = if (onMap) {
                        Modifier
                            .background(MAP_PANEL_COLOR, CircleShape)
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    } else {
                        Modifier
                    },
                )
            }
        }
    }
    // Must match the three conditions of statusLabel exactly. The map panel uses this to decide
    // whether to reserve a 30dp row, so a mismatch leaves either an empty row or a label with no
    // row.
    val hasStatusLabel = snapshot.state == RideState.PAUSED ||
        isSpeedEstimated ||
        (snapshot.state == RideState.IDLE && authorization.canReceiveLocations && weather == null)

    // 상태 strip: 좌 날씨·맞바람 / 중앙 상태 라벨 / 우 절전·배터리.
    val statusRow: @Composable (weatherStyle: WeatherStyle, showsLabel: Boolean) -> Unit =
        { weatherStyle, showsLabel ->
            StatusRowLayout(
                modifier = Modifier.fillMaxWidth().height(40.dp),
                leading = {
                    statusWeatherContent(
                        weather, weatherStyle, usesFahrenheit, relativeWind, slowdownReasons, overspeedLimit, unit,
                    )
                },
                label = { statusLabelContent(showsLabel, statusLabel, theme) },
                trailing = {
                    statusActionContent(powerSaving, actions, batteryLevel, batteryCharging)
                },
            )
        }

    // With no weather there is nothing to shrink, so the full row is used directly. Otherwise the
    // candidates are offered in order: full weather badge, compact badge, then no weather badge.
    val statusStrip: @Composable (showsLabel: Boolean) -> Unit = { showsLabel ->
        if (weather == null) {
            statusRow(WeatherStyle.HIDDEN, showsLabel)
        } else {
            // 주어진 자리에 들어맞는 첫 변형을 쓴다.
            FirstThatFits(
                horizontal = false,
                modifier = Modifier.fillMaxWidth().height(40.dp),
                candidates = listOf<@Composable () -> Unit>(
                    { statusStripFullWeather(statusRow, showsLabel) },
                    { statusStripCompactWeather(statusRow, showsLabel) },
                    { statusStripNoWeather(statusRow, showsLabel) },
                ),
            )
        }
    }

    // The strip sits above the speed view, which takes the remaining height through weight.
    // displayedSpeed and the limit are in km/h here and go through unit.speed before display; a
    // null stays null.
    val speedArea: @Composable (Modifier) -> Unit = { areaModifier ->
        Column(
            modifier = areaModifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            statusStrip(true)
            val speedInUnit = displayedSpeed?.let { unit.speed(it) }
            val limitInUnit = overspeedLimit?.let { unit.speed(it) }
            SpeedView(theme, speedInUnit, Modifier.fillMaxWidth().weight(1f), limitInUnit, unit)
        }
    }

    // Without an ascent value the grid has four stats; with one it has six.
    val statCount = if (ascentMeters == null) 4 else 6
    // Remembered per ascentMeters so the lambda is only rebuilt when that value changes. With
    // ascent, a single-row request gives 6 columns (one row of six) and otherwise 3 columns (two
    // rows of three); without ascent it is always 4.
    val statColumns: (Boolean) -> Int = remember(ascentMeters) {
        { singleRowStats ->
            if (ascentMeters == null) 4 else if (singleRowStats) 6 else 3
        }
    }
    // The overspeed time is passed as null when there is no overspeed limit, so the grid is not
    // handed a duration that no limit could have produced.
    val statsGrid: @Composable (singleRowStats: Boolean, density: StatsDensity) -> Unit =
        { singleRowStats, density ->
            StatsGrid(
                snapshot,
                columns = statColumns(singleRowStats),
                gradePercent = gradePercent,
                ascentMeters = ascentMeters,
                altitudeMeters = altitudeMeters,
                maxAltitudeMeters = maxAltitudeMeters,
                overspeedSeconds = if (overspeedLimit == null) null else overspeedSeconds,
                unit = unit,
                density = density,
            )
        }

    // The map is shown only when locations are allowed and power saving is off; otherwise the map
    // slot gets mapReplacement.
    val showsMap = authorization.canReceiveLocations && !powerSaving
    // The route is emptied while the ride is IDLE, so no track is drawn before a ride starts.
    // Course reaches the map only at 5 km/h or more.
    val map: @Composable (cornerRadius: Dp, contentPadding: PaddingValues) -> Unit = { cornerRadius, contentPadding ->
        RideMapView(
            coordinate = coordinate,
            course = mapCourse,
            route = if (snapshot.state == RideState.IDLE) emptyList() else route,
            northUp = northUp,
            showsCompass = showsCompass,
            onToggleNorthUp = actions.toggleNorthUp,
            headingDegrees = heading,
            cornerRadius = cornerRadius,
            contentPadding = contentPadding,
        )
    }
    // 지도를 쓰지 않을 때의 자리 — 권한이 있으면 절전 패널, 없으면 권한 안내.
    val mapReplacement: @Composable () -> Unit = {
        if (authorization.canReceiveLocations) {
            // Only reachable when locations are allowed but the map is hidden, which given
            // showsMap means power saving is on.
            PowerSavingPanel()
        } else {
            PermissionNotice(authorization, onRequest = actions.requestLocation)
        }
    }

    // The 60dp minimum keeps the map or its replacement visible on short screens, where weight
    // alone could squeeze it to nothing.
    val lowerArea: @Composable (Modifier) -> Unit = { areaModifier ->
        Box(
            modifier = areaModifier.fillMaxWidth().heightIn(min = 60.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            if (showsMap) {
                // Outside the map theme the map is an ordinary rounded tile with no content
                // padding, unlike the full-bleed map in MapThemeLayout.
                map(RideStyle.cornerRadius, NO_PADDING)
            } else {
                mapReplacement()
            }
        }
    }

    // Each layout passes its own button height: 52dp in the map panel, 64dp in landscape and 68dp
    // in portrait.
    val controls: @Composable (Dp) -> Unit = { height ->
        RideControls(
            state = snapshot.state,
            onStart = actions.start,
            onPause = actions.pause,
            onResume = actions.resume,
            onFinish = actions.finishAndSave,
            isSaving = isSaving,
            buttonHeight = height,
        )
    }

    // Both tint animations are always created and only their targets switch. Toggling between map
    // and no-map while overspeeding therefore fades one tint out as the other fades in, and the
    // two are never targeted to 1 together.
    if (theme == SpeedTheme.MAP) {
        // 과속 tint는 지도를 보일 때(showsMap) 패널에, 아니면 배경에 그린다.
        val backgroundTint = overspeedTintAmount(overspeedHighlighted && !showsMap)
        val panelTint = overspeedTintAmount(overspeedHighlighted && showsMap)
        // mapReplacement still renders inside the measured visible area when the map is shown; it
        // just draws nothing there, and the area's measurement keeps working.
        MapThemeLayout(
            map = if (showsMap) map else null,
            mapReplacement = { if (!showsMap) mapReplacement() },
            backgroundTint = backgroundTint,
            panelTint = panelTint,
            modifier = modifier,
            topControls = { isLandscape ->
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    topBar()
                    statusStrip(isLandscape)
                }
            },
        ) { known, speedHeight ->
            val speedInUnit = displayedSpeed?.let { unit.speed(it) }
            val limitInUnit = overspeedLimit?.let { unit.speed(it) }
            // known is null only for the portrait call from MapThemeLayout. That branch gives the
            // speed view a fixed height, with compact stats, because the panel there sizes to its
            // content.
            if (known == null) {
                // Uses statusLabel(false) because the label sits on the panel's own background
                // here, not directly over the map.
                if (hasStatusLabel) Box(
                    modifier = Modifier.fillMaxWidth().height(30.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    statusLabel(false)
                }
                SpeedView(theme, speedInUnit, Modifier.fillMaxWidth().height(speedHeight), limitInUnit, unit)
                statsGrid(false, StatsDensity.COMPACT)
            } else {
                // 컨트롤과 간격을 뺀 높이에서 COMPACT 스탯을 빼고도 속도판 최소 높이가
                // 남지 않으면 TIGHT를 쓴다.
                val controlsHeight = MAP_PANEL_CONTROLS_HEIGHT + MAP_PANEL_SPACING * 2
                // Example with the 66dp that controlsHeight evaluates to (52dp controls plus two
                // 7dp gaps): for known of 400dp and a compact grid of 150dp, 400 − 66 = 334 and
                // 334 − 150 = 184, which is at least 128, so COMPACT. With a 300dp value, 234 −
                // 150 = 84 falls short, so TIGHT.
                val statsRegion = known - controlsHeight
                val compactHeight = statsGridHeight(statCount, statColumns(false), StatsDensity.COMPACT)
                val statsDensity = if (statsRegion - compactHeight >= MAP_PANEL_MIN_SPEED_HEIGHT) {
                    StatsDensity.COMPACT
                } else {
                    StatsDensity.TIGHT
                }
                // In this branch the speed view takes whatever height the stats and controls
                // leave.
                SpeedView(theme, speedInUnit, Modifier.fillMaxWidth().weight(1f), limitInUnit, unit)
                statsGrid(false, statsDensity)
            }
            controls(MAP_PANEL_CONTROLS_HEIGHT)
        }
        // Returns early so the non-map layout below is never composed for the map theme.
        return
    }

    // Outside the map theme the overspeed tint always covers the whole screen background.
    val tintFull = overspeedTintAmount(overspeedHighlighted)
    // The tint is drawn before the insets padding, so it fills the area behind the system bars
    // too, while the content is kept inside the safe drawing area.
    val liveModifier = modifier.fillMaxSize().overspeedBackground(tintFull)
        .windowInsetsPadding(WindowInsets.safeDrawing)

    BoxWithConstraints(
        modifier = liveModifier.padding(
            start = 12.dp,
            top = 4.dp,
            end = 12.dp,
            bottom = 8.dp,
        ),
    ) {
        // Landscape means wider than tall. The left column takes 54% of the width left after the
        // 12dp gap; for a 830dp maxWidth that is (830 − 12) × 0.54 ≈ 441.7dp.
        val landscape = maxWidth > maxHeight
        val infoWidth = (maxWidth - 12.dp) * 0.54f
        // 높이가 낮은 화면에서는 좌측 스탯을 한 줄로 놓는다.
        val singleRowStats = maxHeight < LANDSCAPE_TWO_ROW_MIN_HEIGHT

        // Landscape puts the top bar, speed and stats on the left and the map area with the
        // controls on the right; singleRowStats only matters here.
        if (landscape) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.width(infoWidth).fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    topBar()
                    // The speed area takes the height left by the top bar and stats but keeps at
                    // least 80dp.
                    speedArea(Modifier.weight(1f).heightIn(min = 80.dp))
                    statsGrid(singleRowStats, StatsDensity.REGULAR)
                }
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    lowerArea(Modifier.weight(1f))
                    controls(64.dp)
                }
            }
        } else {
            // The speed area gets a third of the height, but never less than 130dp. For example,
            // 860dp gives 283.8dp, while 360dp gives 118.8dp, which is raised to 130dp.
            val speedHeight = maxOf(130.dp, maxHeight * 0.33f)
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                topBar()
                speedArea(Modifier.height(speedHeight))
                statsGrid(false, StatsDensity.REGULAR)
                // The map area takes whatever height is left after the fixed rows above and the
                // controls below.
                lowerArea(Modifier.weight(1f))
                controls(68.dp)
            }
        }
    }
}

private val NO_PADDING = PaddingValues()
/**
 * Used both as the panel Column spacing and in the controlsHeight calculation in RideDashboard, so
 * both stay in step through this one value.
 */
internal val MAP_PANEL_SPACING = 7.dp
private val MAP_PANEL_CONTROLS_HEIGHT = 52.dp
/**
 * The smallest speed height that still counts as fitting when RideDashboard chooses between
 * COMPACT and TIGHT stats.
 */
private val MAP_PANEL_MIN_SPEED_HEIGHT = 128.dp
/**
 * In landscape, a height below this puts all stats in one row, because two rows would crowd the
 * speed area.
 */
private val LANDSCAPE_TWO_ROW_MIN_HEIGHT = 300.dp

// Helpers that animate the overspeed tint amount and paint the overspeed background behind a modifier.
@Composable
private fun overspeedTintAmount(highlighted: Boolean): State<Float> {
    // The system animator scale is read through the content resolver, with 1 as the fallback when
    // the setting is missing.
    val resolver = LocalContext.current.contentResolver
    // Animations are treated as disabled when the system animator duration scale is zero.
    val reduceMotion = remember(highlighted) {
        Settings.Global.getFloat(
            resolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) == 0f
    }
    // Returning the State rather than its value lets callers read it inside draw lambdas, so the
    // animation redraws without recomposing them.
    return animateFloatAsState(
        targetValue = if (highlighted) 1f else 0f,
        animationSpec = RideStyle.overspeedAnimation(highlighted, reduceMotion),
        label = "overspeedTint",
    )
}

/**
 * Reading amount.value during drawing only invalidates drawing. An amount of 0 gives the plain
 * background, 1 the full overspeed colour, and 0.5 a colour halfway between.
 */
private fun Modifier.overspeedBackground(amount: State<Float>): Modifier = drawBehind {
    drawRect(lerp(RideStyle.background, RideStyle.overspeedBackground, amount.value))
}

private val MAP_PANEL_CORNER = RideStyle.cornerRadius
private val MAP_PANEL_SHAPE = RoundedCornerShape(MAP_PANEL_CORNER)
/**
 * Also used for the pill behind the idle prompt when it sits over the map.
 */
private val MAP_PANEL_COLOR = RideStyle.panel.copy(alpha = 0.72f)
private val MAP_PANEL_STROKE = RideStyle.panelStroke.copy(alpha = 0.45f)

/**
 * Draws the map first across the whole box, then lays the overlays on top of it: a rounded panel
 * for speed, stats and controls, and a column for the top controls and an empty visible area. The
 * visible area's bounds within the root are turned into padding and passed to the map as content
 * padding. That padding starts at zero and updates after the first layout, so the map recomposes
 * once the overlays have been placed. The map is drawn with square corners and no insets, so it
 * also runs under the system bars.
 */
@Composable
private fun MapThemeLayout(
    map: (@Composable (Dp, PaddingValues) -> Unit)?,
    mapReplacement: @Composable () -> Unit,
    backgroundTint: State<Float>,
    panelTint: State<Float>,
    topControls: @Composable (landscape: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    panel: @Composable ColumnScope.(panelWidth: Dp?, speedHeight: Dp) -> Unit,
) {
    val density = LocalDensity.current
    // Filled by the root's positioning callback. Until then, the visible area's callback returns
    // early and covered keeps its previous value.
    val rootCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val covered = remember { mutableStateOf(NO_PADDING) }

    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .overspeedBackground(backgroundTint)
            .onGloballyPositioned { rootCoordinates.value = it },
    ) {
        val isLandscape = maxWidth > maxHeight
        // The speed view gets an eighth of the height, clamped to 100–128dp: 874dp gives 109.25dp,
        // while 412dp gives 51.5dp, which is raised to 100dp.
        val speedHeight = (maxHeight * 0.125f).coerceIn(100.dp, 128.dp)

        map?.invoke(0.dp, covered.value)

        // 보이는 영역이 루트에서 얼마나 떨어져 있는지를 지도 패딩으로 넘긴다.
        val visibleArea: @Composable (Modifier) -> Unit = { areaModifier ->
            Box(
                modifier = areaModifier.onGloballyPositioned { child ->
                    val parent = rootCoordinates.value ?: return@onGloballyPositioned
                    // Distances from each root edge to the visible box, clamped at zero. Example:
                    // root 1080×2340px with a box at left 30, top 300, right 1050, bottom 1700
                    // gives start 30, top 300, end 30 and bottom 640px, which is 10, 100, 10 and
                    // about 213.3dp at density 3.
                    val bounds = parent.localBoundingBoxOf(child)
                    val newCovered = with(density) {
                        PaddingValues(
                            start = maxOf(0f, bounds.left).toDp(),
                            top = maxOf(0f, bounds.top).toDp(),
                            end = maxOf(0f, parent.size.width - bounds.right).toDp(),
                            bottom = maxOf(0f, parent.size.height - bounds.bottom).toDp(),
                        )
                    }
                    // Writing only when the value changes stops layout callbacks from invalidating
                    // the map with identical padding on every pass.
                    if (newCovered != covered.value) covered.value = newCovered
                },
            ) {
                mapReplacement()
            }
        }

        // Remembered per State object, so the draw lambda stays the same instance while the amount
        // animates. At amount 0.5 the fill alpha is 0.12 and the border alpha 0.30; at 0 nothing
        // is drawn.
        val drawPanel = remember(panelTint) {
            { drawScope: DrawScope ->
                val amount = panelTint.value
                if (amount > 0f) {
                    drawScope.drawRect(RideStyle.finish.copy(alpha = amount * 0.24f))
                    val width = with(drawScope) { RideStyle.overspeedBorderWidth.toPx() }
                    // The stroke is inset by half its width and the corner radius is reduced by
                    // the same amount, so the whole stroke stays inside the clipped rounded shape.
                    drawScope.drawRoundRect(
                        color = RideStyle.finish.copy(alpha = amount * 0.60f),
                        topLeft = Offset(width / 2, width / 2),
                        size = Size(
                            drawScope.size.width - width,
                            drawScope.size.height - width,
                        ),
                        cornerRadius = CornerRadius(with(drawScope) { MAP_PANEL_CORNER.toPx() } - width / 2),
                        style = Stroke(width = width),
                    )
                }
            }
        }

        // In the chain, the tint draws over the panel background and border but under the panel
        // content, and before the 10dp padding, so it covers the panel edge to edge.
        val panelModifier = Modifier
            .clip(MAP_PANEL_SHAPE)
            .background(MAP_PANEL_COLOR)
            .border(1.dp, MAP_PANEL_STROKE, MAP_PANEL_SHAPE)
            // 과속 시 패널 안쪽 가장자리를 따라 경고색을 그린다.
            .drawBehind(drawPanel)
            // 패널 위 터치가 아래 지도로 전달되지 않도록 소비한다.
            .pointerInput(Unit) {
                // The loop ends only when the pointer input is cancelled, as when the modifier
                // leaves composition; key Unit means it never restarts for new inputs.
                awaitPointerEventScope {
                    while (true) {
                        awaitPointerEvent().changes.forEach { it.consume() }
                    }
                }
            }
            .padding(10.dp)

        // Insets and padding apply only to the overlays, so the map underneath still fills the
        // full box.
        val overlayModifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(start = 10.dp, top = 4.dp, end = 10.dp, bottom = 8.dp)

        // Landscape puts the panel at 42% of the width on the left, full height, with the top
        // controls and visible area on the right. Portrait stacks the top controls, the visible
        // area and a panel sized to its content.
        if (isLandscape) {
            Row(
                modifier = overlayModifier,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth(MAP_PANEL_LANDSCAPE_FRACTION)
                        .fillMaxHeight()
                        .then(panelModifier),
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(MAP_PANEL_SPACING)) {
                        // maxWidth here is measured inside the panel's 10dp padding, so the value
                        // passed is the panel's inner width.
                        panel(this@BoxWithConstraints.maxWidth, speedHeight)
                    }
                }

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    topControls(true)
                    visibleArea(Modifier.fillMaxWidth().weight(1f))
                }
            }
        } else {
            Column(
                modifier = overlayModifier,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                topControls(false)
                visibleArea(Modifier.fillMaxWidth().weight(1f))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(panelModifier),
                    verticalArrangement = Arrangement.spacedBy(MAP_PANEL_SPACING),
                ) { panel(null, speedHeight) }
            }
        }
    }
}

// Lays out leading, label and trailing in one row, centred vertically; the label gets the width left over.
@Composable
private fun StatusRowLayout(
    modifier: Modifier = Modifier,
    leading: @Composable () -> Unit,
    label: @Composable () -> Unit,
    trailing: @Composable () -> Unit
) {
    // Each slot must emit at least one layout node, since only the first measurable of each is
    // used and an empty slot would fail on index 0. Leading and trailing are measured first at
    // their natural width; the label gets what remains after two 8dp gaps, never below zero. The
    // group is centred and nudged 3dp left; the label sits 4dp after leading, and trailing 4dp
    // after the label.
    Layout(
        contents = listOf(leading, label, trailing),
        modifier = modifier,
        measurePolicy = MultiContentMeasurePolicy { measurables, constraints ->
            val leadingPlaceable = measurables[0][0].measure(constraints.copy(minWidth = 0))
            val trailingPlaceable = measurables[2][0].measure(constraints.copy(minWidth = 0))
            // Example at density 3: maxWidth 400px, leading 120px, trailing 60px gives a label
            // limit of 400 − 120 − 60 − 48 = 172px.
            val labelPlaceable = measurables[1][0].measure(
                constraints.copy(
                    minWidth = 0,
                    maxWidth = max(0, constraints.maxWidth - leadingPlaceable.width - trailingPlaceable.width - 8.dp.roundToPx() * 2)
                )
            )
            layout(
                width = constraints.maxWidth,
                height = maxOf(leadingPlaceable.height, labelPlaceable.height, trailingPlaceable.height)
            ) {
                val unusedWidth = max(0, constraints.maxWidth - leadingPlaceable.width - labelPlaceable.width - trailingPlaceable.width)
                // Continuing the example with a 100px label: leftover 120px, so leadingX = 60 − 9
                // = 51; the label starts at 183px and trailing at 295px, ending at 355px.
                val leadingX = max(0, unusedWidth / 2 - 3.dp.roundToPx())
                leadingPlaceable.placeRelative(leadingX, ((maxOf(leadingPlaceable.height, labelPlaceable.height, trailingPlaceable.height) - leadingPlaceable.height) / 2))
                labelPlaceable.placeRelative(
                    leadingX + leadingPlaceable.width + 4.dp.roundToPx(),
                    ((maxOf(leadingPlaceable.height, labelPlaceable.height, trailingPlaceable.height) - labelPlaceable.height) / 2)
                )
                trailingPlaceable.placeRelative(
                    leadingX + leadingPlaceable.width + 8.dp.roundToPx() + labelPlaceable.width,
                    ((maxOf(leadingPlaceable.height, labelPlaceable.height, trailingPlaceable.height) - trailingPlaceable.height) / 2)
                )
            }
        }
    )
}

@Composable
private fun StatusCapsule(
    title: String,
    icon: ImageVector,
    color: Color,
    description: String? = null
) {
    // With a description, clearAndSetSemantics replaces the icon and title semantics, so
    // accessibility services read only the description; without one, the title text is read.
    val modifier = Modifier
        .background(color, CircleShape)
        .padding(horizontal = 10.dp, vertical = 5.dp)
        .then(
            if (description == null) {
                Modifier
            } else {
                Modifier.clearAndSetSemantics { contentDescription = description }
            }
        )
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = Color.Black)
        AutoSizeText(title, 14.dp, Modifier, Color.Black, FontWeight.Black, 0.6f)
    }
}

// 상태 strip 왼쪽: 날씨 배지(전체·축약·숨김)와, 감속 중이면 낮아진 과속 기준.
@Composable
private fun statusWeatherContent(
    weather: WeatherInfo?,
    style: WeatherStyle,
    usesFahrenheit: Boolean,
    relativeWind: RelativeWind?,
    slowdownReasons: List<SlowdownReason>,
    overspeedLimit: Double?,
    unit: RideUnit,
) {
    // One Row, so StatusRowLayout always finds a node in this slot.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        if (weather != null && style != WeatherStyle.HIDDEN) {
            WeatherBadge(
                temperatureC = weather.temperature,
                weatherCode = weather.code,
                isDay = weather.isDay,
                windSpeed = weather.windSpeed,
                windDirection = weather.windDirection,
                usesFahrenheit = usesFahrenheit,
                relativeWind = relativeWind,
                compact = style == WeatherStyle.COMPACT,
            )
        }
        // The reduced limit appears only while at least one slowdown reason is active and a limit
        // exists; it is converted to the display unit and rounded before being passed on.
        if (overspeedLimit != null && slowdownReasons.isNotEmpty()) {
            SlowdownLimitBadge(roundedInt(unit.speed(overspeedLimit)), slowdownReasons, unit = unit)
        }
    }
}

// 상태 strip 가운데: showsLabel일 때만 라벨을 그린다. 지도 테마에서는 지도 위 모양으로 그린다.
@Composable
private fun statusLabelContent(
    showsLabel: Boolean,
    statusLabel: @Composable (onMap: Boolean) -> Unit,
    theme: SpeedTheme,
) {
    // The Box stays even without a label, so StatusRowLayout always finds a node in this slot.
    Box(contentAlignment = Alignment.Center) {
        // In the map theme this strip sits in the top controls over the map, so the label uses its
        // pill style there.
        if (showsLabel) statusLabel(theme == SpeedTheme.MAP)
    }
}

// 상태 strip 오른쪽: 배터리 배지. 누르면 절전 모드를 켜고 끈다.
@Composable
private fun statusActionContent(
    powerSaving: Boolean,
    actions: RideActions,
    batteryLevel: Int?,
    batteryCharging: Boolean,
) {
    // Clipping before clickable keeps the press feedback inside the circle.
    BatteryBadge(
        batteryLevel,
        batteryCharging,
        Modifier.clip(CircleShape).clickable(onClick = actions.togglePowerSaving),
        powerSaving,
    )
}

// 상태 strip 변형: 날씨를 전체로, 축약해, 숨겨서 그린다. FirstThatFits가 들어맞는 첫 변형을 쓴다.
@Composable
private fun statusStripFullWeather(
    statusRow: @Composable (WeatherStyle, Boolean) -> Unit,
    showsLabel: Boolean,
) = statusRow(WeatherStyle.FULL, showsLabel)

@Composable
private fun statusStripCompactWeather(
    statusRow: @Composable (WeatherStyle, Boolean) -> Unit,
    showsLabel: Boolean,
) = statusRow(WeatherStyle.COMPACT, showsLabel)

@Composable
private fun statusStripNoWeather(
    statusRow: @Composable (WeatherStyle, Boolean) -> Unit,
    showsLabel: Boolean,
) = statusRow(WeatherStyle.HIDDEN, showsLabel)

@Composable
private fun PowerSavingPanel() {
    // Drawn in the map slot whenever the map is hidden while locations are allowed. Vertical
    // scrolling keeps all three lines reachable when the lower area shrinks to its 60dp minimum.
    Column(
        // The whole panel is read by accessibility services as one merged node.
        modifier = Modifier.fillMaxSize().background(RideStyle.panel, RoundedCornerShape(RideStyle.cornerRadius)).clip(RoundedCornerShape(RideStyle.cornerRadius)).verticalScroll(rememberScrollState()).padding(14.dp).semantics(mergeDescendants = true) {  },
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.Eco, null, Modifier.size(38.dp), tint = RideStyle.start)
        FixedText(L("절전 모드"), 22.dp, FontWeight.Black, Color.White, textAlign = TextAlign.Center)
        FixedText(L("지도를 숨기고 화면을 어둡게 했습니다. 센서와 잠금화면 요약도 드물게 갱신합니다."), 14.dp, FontWeight.Medium, RideStyle.secondaryText, textAlign = TextAlign.Center)
        FixedText(L("배터리 아이콘을 누르면 원래대로 돌아갑니다."), 14.dp, FontWeight.SemiBold, RideStyle.accent, textAlign = TextAlign.Center)
    }
}

/**
 * The last point also serves as coordinate in the previews, so the current position sits at the
 * end of the drawn route.
 */
private val previewRoute = listOf(
    LatLng(37.5665, 126.9780),
    LatLng(37.5690, 126.9830),
    LatLng(37.5715, 126.9870),
)

/**
 * A running ride at 40 km/h, above the 5 km/h threshold, so previews pass a course to the map. The
 * overspeed previews use a 20 km/h limit, below this speed.
 */
private val previewRunning = RideSnapshot(
    state = RideState.RUNNING,
    currentSpeedKmh = 40.0,
    distanceMeters = 42_700.0,
    maxSpeedKmh = 93.4,
    averageSpeedKmh = 58.2,
    elapsedTime = 3_800.0,
    movingTime = 2_950.0,
)

/**
 * Portrait-style preview with the DIGITAL theme, default overspeed settings and default preview
 * size.
 */
@Preview
@Composable
private fun DashboardPreview() {
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        coordinate = previewRoute.last(),
        course = 40.0,
        route = previewRoute,
        isSaving = false,
        theme = SpeedTheme.DIGITAL,
        onThemeChange = {},
        actions = RideActions(),
    )
}

/**
 * Same inputs as DashboardPreview but with the GAUGE speed theme.
 */
@Preview
@Composable
private fun DashboardLandscapePreview() {
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        coordinate = previewRoute.last(),
        course = 40.0,
        route = previewRoute,
        isSaving = false,
        theme = SpeedTheme.GAUGE,
        onThemeChange = {},
        actions = RideActions(),
    )
}

/**
 * MAP theme with location authorized and power saving off, so the full-bleed map and the floating
 * panel are composed.
 */
@Preview
@Composable
private fun DashboardMapPreview() {
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        coordinate = previewRoute.last(),
        course = 40.0,
        route = previewRoute,
        isSaving = false,
        theme = SpeedTheme.MAP,
        onThemeChange = {},
        actions = RideActions(),
    )
}

/**
 * 854×412 is wider than tall, so MapThemeLayout takes its landscape row, and speedHeight is
 * clamped up to 100dp.
 */
@Preview(name = "Dashboard / Map Dark Landscape", showBackground = true, backgroundColor = 0xFF000000, widthDp = 854, heightDp = 412)
@Composable
private fun DashboardMapLandscapePreview() {
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        coordinate = previewRoute.last(),
        course = 40.0,
        route = previewRoute,
        isSaving = false,
        theme = SpeedTheme.MAP,
        onThemeChange = {},
        actions = RideActions(),
    )
}

/**
 * An idle ride under denied authorization, showing the branches keyed on authorization, the speed,
 * status label and map slot, with no location data at all.
 */
@Preview(name = "Dashboard / Permission", showBackground = true, backgroundColor = 0xFF000000, widthDp = 402, heightDp = 874)
@Composable
private fun DashboardDeniedPreview() {
    val snap = previewRunning.copy(state = RideState.IDLE)
    // With location denied there is no fix, route or course to show, so these inputs are null or
    // empty.
    RideDashboard(
        snapshot = snap,
        signal = GPSSignal.NONE,
        authorization = LocationAuthorization.DENIED,
        coordinate = null,
        course = null,
        route = emptyList(),
        isSaving = false,
        theme = SpeedTheme.DIGITAL,
        onThemeChange = {},
        actions = RideActions()
    )
}

/**
 * DIGITAL theme, so the highlight animates the whole-screen background tint through tintFull.
 */
@Preview(name = "Overspeed / Portrait", showBackground = true, backgroundColor = 0xFF000000, widthDp = 402, heightDp = 874)
@Composable
private fun DashboardOverspeedPreview() {
    // overspeedHighlighted and overspeedLimit are set together here. The non-overspeed previews leave both
    // at their defaults.
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        coordinate = previewRoute.last(),
        course = 40.0,
        route = previewRoute,
        isSaving = false,
        theme = SpeedTheme.DIGITAL,
        onThemeChange = {},
        actions = RideActions(),
        overspeedHighlighted = true,
        overspeedLimit = 20.0
    )
}

/**
 * GAUGE theme at 854×412, so the non-map layout takes its landscape row with the background tint.
 */
@Preview(name = "Overspeed / Landscape", showBackground = true, backgroundColor = 0xFF000000, widthDp = 854, heightDp = 412)
@Composable
private fun DashboardOverspeedLandscapePreview() {
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        coordinate = previewRoute.last(),
        course = 40.0,
        route = previewRoute,
        isSaving = false,
        theme = SpeedTheme.GAUGE,
        onThemeChange = {},
        actions = RideActions(),
        overspeedHighlighted = true,
        overspeedLimit = 20.0
    )
}

/**
 * MAP theme with the map shown, so the highlight drives panelTint on the floating panel while
 * backgroundTint stays at zero.
 */
@Preview(name = "Overspeed / Map (Hooligan)", showBackground = true, backgroundColor = 0xFF000000, widthDp = 854, heightDp = 412)
@Composable
private fun DashboardOverspeedMapPreview() {
    RideDashboard(
        snapshot = previewRunning,
        signal = GPSSignal.GOOD,
        authorization = LocationAuthorization.AUTHORIZED,
        coordinate = previewRoute.last(),
        course = 40.0,
        route = previewRoute,
        isSaving = false,
        theme = SpeedTheme.MAP,
        onThemeChange = {},
        actions = RideActions(),
        overspeedHighlighted = true,
        overspeedLimit = 20.0
    )
}
