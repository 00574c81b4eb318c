package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import kr.belrodex.core.RelativeWind
import kr.belrodex.core.RideSnapshot
import kr.belrodex.core.RideState
import kr.belrodex.core.RideUnit
import kr.belrodex.core.SlowdownReason
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.GPSSignal
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.session.SpeedTheme
import kr.belrodex.speedometer.session.WeatherInfo
import kr.belrodex.speedometer.ui.components.AutoSizeText
import kr.belrodex.speedometer.ui.components.RideControls
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.SpeedView
import kr.belrodex.speedometer.ui.components.StatsDensity
import kr.belrodex.speedometer.ui.components.StatsGrid
import kr.belrodex.speedometer.ui.components.statsGridHeight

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
    // This is true only with location permission, no GPS signal and a non-null estimate. It
    // decides both the warning capsule and hasStatusLabel.
    val isSpeedEstimated = authorization.canReceiveLocations &&
        signal == GPSSignal.NONE &&
        estimatedSpeedKmh != null
    // Order matters: no permission or an idle ride always shows no speed, even if an estimate
    // exists. Values stay in km/h and are converted with unit.speed only at display time.
    val displayedSpeed = when {
        !authorization.canReceiveLocations -> null
        snapshot.state == RideState.IDLE -> null
        signal == GPSSignal.NONE -> estimatedSpeedKmh
        else -> snapshot.currentSpeedKmh
    }
    // 현재 속도가 5km/h 미만이면 진행 방향을 지도에 넘기지 않는다.
    val mapCourse = if (snapshot.currentSpeedKmh >= 5.0) course else null

    val topBar: @Composable () -> Unit = {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().height(50.dp)) {
            TopBarContent(
                actions = actions,
                authorization = authorization,
                snapshot = snapshot,
                signal = signal,
                theme = theme,
                onThemeChange = onThemeChange,
            )
        }
    }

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
                    maxSize = 15.dp,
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
    // This must match the branches of statusLabel exactly. If they drift apart, the MAP theme
    // either reserves an empty 30dp box or drops a label that has content.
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
                center = { statusLabelContent(showsLabel, statusLabel, theme) },
                trailing = {
                    statusActionContent(powerSaving, actions, batteryLevel, batteryCharging)
                },
            )
        }

    val statusStrip: @Composable (showsLabel: Boolean) -> Unit = { showsLabel ->
        if (weather == null) {
            // Without weather there is nothing to shorten, so a single row is drawn without trying
            // variants.
            statusRow(WeatherStyle.HIDDEN, showsLabel)
        } else {
            // 주어진 자리에 들어맞는 첫 변형을 쓴다.
            FirstThatFits(
                vertical = true,
                modifier = Modifier.fillMaxWidth().height(40.dp),
                variants = listOf(
                    { statusStripVariantOne(statusRow, showsLabel) },
                    { statusStripVariantTwo(statusRow, showsLabel) },
                    { statusStripVariantThree(statusRow, showsLabel) },
                ),
            )
        }
    }

    val speedArea: @Composable (Modifier) -> Unit = { areaModifier ->
        Column(
            modifier = areaModifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The speed area always requests the status label.
            statusStrip(true)
            val d = displayedSpeed?.let { unit.speed(it) }
            val ol = overspeedLimit?.let { unit.speed(it) }
            SpeedView(theme, d, Modifier.fillMaxWidth().weight(1f), ol, unit)
        }
    }

    // statCount must agree with statColumns. Both are passed to statsGridHeight to predict the
    // grid's height.
    val statCount = if (ascentMeters == null) 4 else 6
    // Without ascent, all 4 stats sit in one row of 4. With ascent, the 6 stats fit one row of 6
    // or two rows of 3. The lambda is keyed on ascentMeters so the column count follows it.
    val statColumns: (Boolean) -> Int = remember(ascentMeters) {
        { singleRowStats ->
            if (ascentMeters == null) 4 else if (singleRowStats) 6 else 3
        }
    }
    // Overspeed seconds are passed only when a limit exists, so the grid has no overspeed value
    // without a limit.
    val statsGrid: @Composable (singleRowStats: Boolean, density: StatsDensity) -> Unit =
        { singleRowStats, density ->
            StatsGrid(
                snapshot,
                columns = statColumns(singleRowStats),
                grade = gradePercent,
                ascentM = ascentMeters,
                altM = altitudeMeters,
                maxAltM = maxAltitudeMeters,
                overSec = if (overspeedLimit == null) null else overspeedSeconds,
                unit = unit,
                density = density,
            )
        }

    // Power saving hides the map even with permission. mapReplacement then shows the power-saving
    // panel instead of the permission notice.
    val showsMap = authorization.canReceiveLocations && !powerSaving
    // While the ride is idle, the route is not drawn and map gestures are off.
    val map: @Composable (cornerTop: Dp, mapPadding: PaddingValues) -> Unit = { cornerTop, mapInsets ->
        RideMapView(
            coordinate = coordinate,
            course = mapCourse,
            route = if (snapshot.state == RideState.IDLE) emptyList() else route,
            northUp = northUp,
            showsCompass = showsCompass,
            onToggleNorthUp = actions.toggleNorthUp,
            gesturesEnabled = snapshot.state != RideState.IDLE,
            heading = heading,
            cornerRadius = cornerTop,
            mapPadding = mapInsets,
        )
    }
    // 지도를 쓰지 않을 때의 자리 — 권한이 있으면 절전 패널, 없으면 권한 안내.
    val mapReplacement: @Composable () -> Unit = {
        if (authorization.canReceiveLocations) {
            PowerSavingPanel()
        } else {
            PermissionNotice(authorization, requestLocation = actions.requestLocation)
        }
    }

    val lowerArea: @Composable (Modifier) -> Unit = { areaModifier ->
        Box(
            modifier = areaModifier.fillMaxWidth().heightIn(min = 60.dp),
            contentAlignment = androidx.compose.ui.Alignment.TopStart,
        ) {
            if (showsMap) {
                // Only the map in the live layout gets rounded corners. The MAP theme passes its
                // own corner radius.
                map(RideStyle.cornerRadius, NO_PADDING)
            } else {
                mapReplacement()
            }
        }
    }

    val controls: @Composable (Dp) -> Unit = { height ->
        RideControls(
            state = snapshot.state,
            start = actions.start,
            pause = actions.pause,
            resume = actions.resume,
            finish = actions.finishAndSave,
            isSaving = isSaving,
            height = height,
        )
    }

    if (theme == SpeedTheme.MAP) {
        // 과속 tint는 지도를 보일 때(showsMap) 패널에, 아니면 배경에 그린다.
        val mapTint = overspeedTintAmount(overspeedHighlighted && !showsMap)
        // Only one of the two calls can receive true. The tint goes to the panel when the map is
        // visible and to the background otherwise, so it is never drawn twice.
        val panelTint = overspeedTintAmount(overspeedHighlighted && showsMap)
        MapThemeLayout(
            belowMap = if (showsMap) map else null,
            aboveMap = if (showsMap) null else mapReplacement,
            mapTint = mapTint,
            panelTint = panelTint,
            modifier = modifier,
            topOverlay = { isLandscape ->
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    topBar()
                    // In the MAP theme the strip shows the label only in landscape. In portrait
                    // the label is drawn once, separately, above the speed view.
                    statusStrip(isLandscape)
                }
            },
        ) { known, speedHeight ->
            val d1 = displayedSpeed?.let { unit.speed(it) }
            val ol1 = overspeedLimit?.let { unit.speed(it) }
            // When no height was measured, the speed view gets the fixed speedHeight and the stats
            // stay COMPACT.
            if (known == null) {
                if (hasStatusLabel) Box(
                    modifier = Modifier.fillMaxWidth().height(30.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    statusLabel(false)
                }
                SpeedView(theme, d1, Modifier.fillMaxWidth().height(speedHeight), ol1, unit)
                statsGrid(false, StatsDensity.COMPACT)
            } else {
                // 컨트롤과 간격을 뺀 높이에서 COMPACT 스탯을 빼고도 속도판 최소 높이가
                // 남지 않으면 TIGHT를 쓴다.
                val controlsHeight = MAP_PANEL_CONTROLS_HEIGHT + MAP_PANEL_SPACING * 2
                // known is the panel height measured by MapThemeLayout. The controls and two panel
                // gaps are subtracted first, because the stats and speed view share only what is
                // left.
                val statsRegion = known - controlsHeight
                val compactHeight = statsGridHeight(statCount, statColumns(false), StatsDensity.COMPACT)
                // Example: with known = 400dp, controlsHeight is 52 + 7*2 = 66dp, leaving 334dp.
                // COMPACT is kept only if its grid is at most 206dp tall, so that 128dp remains
                // for the speed view.
                val statsDensity = if (statsRegion - compactHeight >= MAP_PANEL_MIN_SPEED_HEIGHT) {
                    StatsDensity.COMPACT
                } else {
                    StatsDensity.TIGHT
                }
                SpeedView(theme, d1, Modifier.fillMaxWidth().weight(1f), ol1, unit)
                statsGrid(false, statsDensity)
            }
            controls(MAP_PANEL_CONTROLS_HEIGHT)
        }
        // Returning here keeps the live layout below from also being composed for the MAP theme.
        return
    }

    val tintFull = overspeedTintAmount(overspeedHighlighted)
    // The tint sits before the safe-drawing inset padding, so it covers the full screen, including
    // the inset area. Content is still kept clear of the system bars.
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
        // A square area counts as portrait.
        val landscape = maxWidth > maxHeight
        // The 12dp row gap is removed first, and the left column takes 54% of the rest. Example:
        // maxWidth 812dp gives (812 - 12) * 0.54 = 432dp.
        val infoWidth = (maxWidth - 12.dp) * 0.54f
        // 높이가 낮은 화면에서는 좌측 스탯을 한 줄로 놓는다.
        val singleRowStats = maxHeight < LANDSCAPE_TWO_ROW_MIN_HEIGHT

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
            // The speed area takes a third of the height but never less than 130dp. Example:
            // maxHeight 600dp gives 198dp, and 300dp gives 130dp.
            val speedHeight = maxOf(130.dp, maxHeight * 0.33f)
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                topBar()
                speedArea(Modifier.height(speedHeight))
                statsGrid(false, StatsDensity.REGULAR)
                lowerArea(Modifier.weight(1f))
                controls(68.dp)
            }
        }
    }
}

/**
 * The map fills the lower area edge to edge, with no inner padding.
 */
private val NO_PADDING = PaddingValues()
private val MAP_PANEL_COLOR = Color(0xFF161924)
internal val MAP_PANEL_SPACING = 7.dp
private val MAP_PANEL_CONTROLS_HEIGHT = 52.dp
private val MAP_PANEL_MIN_SPEED_HEIGHT = 128.dp
private val LANDSCAPE_TWO_ROW_MIN_HEIGHT = 300.dp
