package kr.belrodex.speedometer.session

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng

import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.math.round

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import kr.belrodex.core.ClimbTracker
import kr.belrodex.core.Geo
import kr.belrodex.core.InertialSpeedEstimator
import kr.belrodex.core.LocationSample
import kr.belrodex.core.MotionSample
import kr.belrodex.core.NightSlowdown
import kr.belrodex.core.OverspeedHighlight
import kr.belrodex.core.RainSlowdown
import kr.belrodex.core.RelativeWind
import kr.belrodex.core.RideFormat
import kr.belrodex.core.RideHistoryStore
import kr.belrodex.core.RideRecord
import kr.belrodex.core.RideSnapshot
import kr.belrodex.core.RideState
import kr.belrodex.core.RideTracker
import kr.belrodex.core.RideUnit
import kr.belrodex.core.SlowdownReason
import kr.belrodex.speedometer.i18n.AppLanguage
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.service.RideNotificationController
import kr.belrodex.speedometer.service.RideNotificationState

/**
 * Aggregates GPS and motion sensors, notification, persistence, weather, night,
 * and overspeed state into one UI-observable source.
 */
class RideSession(
    context: Context,
    val settings: RideSettings,
) {
    private val appContext = context.applicationContext
    private val scope = MainScope()

    private val tracker = RideTracker()
    val battery = BatteryMonitor(appContext)
    private val location = LocationService(appContext, scope)
    private val health = HealthStore()
    private val motion = MotionService(appContext)
    private val altimeter = AltimeterService(appContext)
    private val climb = ClimbTracker()
    private val notification = RideNotificationController(appContext)
    private val estimator = InertialSpeedEstimator()
    /**
     * Negative infinity makes the first estimate publish immediately.
     */
    private var lastEstimatePublish = Double.NEGATIVE_INFINITY
    private val historyStore = RideHistoryStore(File(appContext.filesDir, "Rides"))
    // In-progress drafts in private app storage, kept separate from the saved history.
    private val draftStore = RideDraftStore(appContext.filesDir)

    // Draft writes run one at a time, off the main thread.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val draftIO = Dispatchers.IO.limitedParallelism(1)
    /**
     * Negative infinity until start() sets it to the start time.
     */
    private var lastCheckpoint = Double.NEGATIVE_INFINITY
    private var draftID: String? = null
    private var points = mutableListOf<RideRecord.Point>()   // points to persist, one every 2 seconds from the start
    private var lastPointTime: Double? = null
    private var historyGeneration = 0

    private var didAppear = false
    private var appActive = false
    private var permissionRequestInFlight = false
    private var silentLocationDenials = 0
    private var sensorsRunning = false

    // Barometer-to-GPS altitude offset and its running-average sample count.
    private var altitudeOffset: Double? = null
    private var altitudeOffsetCount = 0
    private var lastRelativeAltitude: Double? = null
    private var smoothedGPSAltitude: Double? = null

    var snapshot by mutableStateOf(tracker.snapshot(now()))
        private set
    var coordinate by mutableStateOf<LatLng?>(null)
        private set
    var course by mutableStateOf<Double?>(null)
        private set
    var locationAuthorization by mutableStateOf(LocationAuthorization.NOT_DETERMINED)
        private set
    /** True while the report is being saved to history and the health store. */
    var isSaving by mutableStateOf(false)
        private set
    var routeCoordinates by mutableStateOf<List<LatLng>>(emptyList())
        private set
    var gpsSignal by mutableStateOf(GPSSignal.NONE)
        private set
    /** Sensor-based speed estimate while GPS is lost. */
    var estimatedSpeedKmh by mutableStateOf<Double?>(null)
        private set
    /** Realtime grade. Null below 3 km/h or when the climb tracker has none. */
    var gradePercent by mutableStateOf<Double?>(null)
        private set
    /** Current ride's barometric cumulative ascent in meters; null until the first barometer reading of the ride. */
    var ascentMeters by mutableStateOf<Double?>(null)
        private set
    /** Power-saving mode. */
    var powerSaving by mutableStateOf(settings.powerSaving)
        private set
    /** Current estimated altitude in meters: barometric relative altitude plus a GPS offset, or smoothed GPS altitude. */
    var altitudeMeters by mutableStateOf<Double?>(null)
        private set
    /** Highest published altitude while the ride is running. */
    var maxAltitudeMeters by mutableStateOf<Double?>(null)
        private set
    /** Compass bearing in degrees, rounded to 5 degrees. */
    var compassHeading by mutableStateOf<Double?>(null)
        private set
    /** Seconds spent above the overspeed limit while the ride is running. */
    var overspeedSeconds by mutableStateOf(0.0)
        private set
    /** Whether the speedometer background shows the overspeed red. */
    var overspeedHighlighted by mutableStateOf(false)
        private set
    private val overspeedHighlight = OverspeedHighlight()
    private var lastOverspeedCheck: Double? = null    // used to prorate overspeed time between samples

    /** GPS course while riding with a fix at 5 km/h or more, otherwise the compass heading. */
    val heading: Double?
        get() = if (snapshot.state != RideState.IDLE && gpsSignal != GPSSignal.NONE &&
            snapshot.currentSpeedKmh >= 5 && course != null
        ) {
            course
        } else {
            compassHeading
        }

    /** Wind relative to the current heading. */
    val relativeWind: RelativeWind?
        get() = weather?.let { weather ->
            heading?.let { RelativeWind(weather.windSpeed, weather.windDirection, it) }
        }

    var weather by mutableStateOf<WeatherInfo?>(null)
        private set
    /** Rain state used for the overspeed limit. */
    var isRainingNow by mutableStateOf(false)
        private set
    /** Whether it is night at the current position. */
    var isNightNow by mutableStateOf(false)
        private set
    /** Time of the last night check, for throttling. */
    private var lastNightCheck = Double.NEGATIVE_INFINITY
    private var nightCheckCoordinate: LatLng? = null
    private var loggedOverspeedLimit: Double? = null
    private val weatherService = WeatherService()
    private var lastWeatherAttempt = Double.NEGATIVE_INFINITY
    private var weatherCoordinate: LatLng? = null
    private var lastWeatherFailed = false
    private var isFetchingWeather = false

    /** Summary report after ending a ride. */
    var report by mutableStateOf<RideRecord?>(null)
        private set
    /** Report save failure message. It does not discard buffered data, so the user can retry. */
    var reportError by mutableStateOf<String?>(null)
        private set
    /** True after the report is saved to history. Closing the report is then safe. */
    var reportIsSaved by mutableStateOf(false)
        private set
    private var pendingRide: FinishedRide? = null
    /** Ride recovered from an unfinished draft at launch. */
    var recoveredRide by mutableStateOf<RideRecord?>(null)
        private set
    var history by mutableStateOf<List<RideRecord>>(emptyList())
        private set

    private val timerHandler = Handler(Looper.getMainLooper())
    private var timerRunning = false

    /** Refreshes the state every second. */
    private val timerTick = object : Runnable {
        override fun run() {
            refresh()
            timerHandler.postDelayed(this, 1000)
        }
    }
    private var pauses = mutableListOf<RideRecord.Pause>()   // closed pauses of the current ride, in absolute time
    private var pauseStart: Double? = null
    private var routeCountSeen = 0   // route samples already added to the map line
    // Minimum spacing of map line points; doubles whenever the line is thinned.
    private var routePointSpacing = INITIAL_ROUTE_POINT_SPACING
    /**
     * -1 means no accuracy yet, which classifies as NONE.
     */
    private var lastFixAccuracy: Double = -1.0
    private var lastFixDate: Double? = null
    private var lastAcceptedDate: Double? = null     // for GPS dropout detection
    private var lastAcceptedSpeed: Double = 0.0
    private var gpsLogCount = 0L

    /** Keeps the screen on while a ride is in progress. */
    val keepScreenOn: Boolean
        get() = snapshot.state != RideState.IDLE
    /** Preferred screen brightness in power-saving mode. Null means use the system value. */
    var screenBrightness by mutableStateOf<Float?>(null)
        private set

    /** Shows the system permission dialog; set by the screen that can host it. */
    var permissionRequester: ((Array<String>) -> Unit)? = null

    val state: RideState
        get() = snapshot.state

    val locationMessage: String?
        get() = locationAuthorization.guidanceMessage

    val isSpeedEstimated: Boolean
        get() = locationAuthorization.canReceiveLocations && gpsSignal == GPSSignal.NONE &&
            estimatedSpeedKmh != null

    /** GPS speed, or the sensor estimate without a GPS signal. Null when idle or without location access. */
    val displayedSpeedKmh: Double?
        get() {
            if (!locationAuthorization.canReceiveLocations || snapshot.state == RideState.IDLE) return null
            return if (gpsSignal == GPSSignal.NONE) estimatedSpeedKmh else snapshot.currentSpeedKmh
        }

    init {
        locationAuthorization = location.authorization
        coordinate = settings.loadLastCoordinate()?.let { LatLng(it.first, it.second) }
        scope.launch {
            // Recovery writes the draft into history before loadHistory runs, so the first history
            // load already contains the recovered ride.
            withContext(draftIO) { recoverDraft() }?.let { recoveredRide = it }
            loadHistory()
        }
        location.onSample = { handle(it) }
        location.onHeading = { bearing ->
            // Round to 5 degrees so small changes don't cause recompositions.
            val rounded = round(bearing / 5.0) * 5.0
            if (compassHeading != rounded) compassHeading = rounded
        }
        location.onError = { error ->
            RideLog.log(RideLog.Category.GPS, "위치 오류: $error")
        }
        altimeter.onAltitude = { handleAltitude(it) }
        motion.onSample = { handleMotion(it) }
        battery.onChange = { level, charging ->
            RideLog.log(RideLog.Category.BATTERY, "배터리 ${level ?: "?"}% 충전중=$charging")
        }
        RideLog.log(
            RideLog.Category.BATTERY,
            "배터리 ${battery.level ?: "?"}% 충전중=${battery.isCharging}",
        )
        // A permission change in Settings can start the notification if a ride is already active.
        location.onAuthorizationChange = { authorization ->
            RideLog.log(RideLog.Category.GPS, "위치 권한 변경: $authorization")
            locationAuthorization = authorization
            ensureNotification()
            refresh()
        }
        // Sets the initial night state and limit, so the first noteOverspeedLimit call logs only
        // real changes.
        isNightNow = nightNow()
        lastNightCheck = now()
        nightCheckCoordinate = coordinate
        loggedOverspeedLimit = currentOverspeedLimit()
    }

    private fun refreshWeatherIfNeeded() {
        // Only one fetch at a time. The flag is cleared after the coroutine's try block finishes.
        if (isFetchingWeather) return
        val coordinate = coordinate ?: return

        val sinceAttempt = now() - lastWeatherAttempt
        val moved = weatherCoordinate?.let {
            Geo.haversineMeters(it.latitude, it.longitude, coordinate.latitude, coordinate.longitude) > 3_000.0
        } ?: false

        val due = sinceAttempt >= if (lastWeatherFailed) WEATHER_RETRY_INTERVAL else WEATHER_INTERVAL
        // A move of more than 3 km fetches early, but not within 30 seconds of the last attempt.
        if (!due && !(moved && sinceAttempt >= 30)) return

        isFetchingWeather = true
        lastWeatherAttempt = now()
        if (RideLog.isEnabled) RideLog.write(
            RideLog.Category.APP,
            fmt("날씨 요청 lat=%.2f lon=%.2f", coordinate.latitude, coordinate.longitude),
        )
        scope.launch {
            try {
                val info = weatherService.fetch(coordinate.latitude, coordinate.longitude)
                weather = info
                weatherCoordinate = coordinate
                lastWeatherFailed = false
                if (RideLog.isEnabled) RideLog.write(
                    RideLog.Category.APP,
                    fmt(
                        "날씨 %s %.1f°C 바람 %.1fm/s %s풍(%.0f도) 코드=%d 강수=%s 비=%s",
                        info.conditionText, info.temperature, info.windSpeed,
                        info.windDirectionText, info.windDirection, info.code,
                        info.precipitation?.let { fmt("%.1fmm", it) } ?: "없음",
                        if (info.isRaining) "예" else "아니오",
                    ),
                )
                updateRainState(reason = "날씨 갱신")
            } catch (e: Exception) {
                // A failed attempt is retried after the shorter retry interval.
                if (e is CancellationException) throw e
                lastWeatherFailed = true
                RideLog.log(RideLog.Category.APP, "날씨 받아오기 실패: ${e.javaClass.simpleName} ${e.message}")
            }
            isFetchingWeather = false
        }
    }

    /** Called when the screen appears. */
    fun onAppear() {
        // Don't carry a stale red highlight over.
        resetOverspeedHighlight()
        // Only the first appearance starts the timer and requests permissions. Later calls only
        // reset the highlight.
        if (didAppear) return
        didAppear = true
        appActive = true
        location.refreshAuthorization()
        requestPermissionsIfNeeded(allowNotification = true)
        startTimer()
        applyPowerSaving()
        applyBrightness()
        RideLog.log(RideLog.Category.APP, "화면 표시, 위치 권한=${locationAuthorization}")
    }

    /** Toggles power-saving mode, saves the preference and applies it. */
    fun togglePowerSaving() {
        powerSaving = !powerSaving
        settings.powerSaving = powerSaving
        RideLog.log(RideLog.Category.BATTERY, "절전 모드 ${if (powerSaving) "켬" else "끔"}")
        applyPowerSaving()
        applyBrightness()
    }

    /**
     * Called by the UI when the app goes to the foreground or background.
     * Going to the background writes a draft checkpoint; coming back refreshes permission and state.
     */
    fun appBecameActive(active: Boolean) {
        RideLog.log(RideLog.Category.APP, "앱 상태 → ${if (active) "앞" else "뒤"}")
        appActive = active
        // The highlight restarts from scratch after the app state changes.
        resetOverspeedHighlight()
        if (!active) {
            // Blocks until the draft is on disk, because the process may be stopped once in the
            // background.
            checkpoint(wait = true)
            return
        }
        applyBrightness()
        // Location permission may have changed in Settings meanwhile.
        location.refreshAuthorization()
        ensureNotification()
        if (didAppear) refresh()
    }

    /** Passes the power-saving flag to GPS, motion, and the notification. */
    private fun applyPowerSaving() {
        location.setPowerSaving(powerSaving)
        motion.setPowerSaving(powerSaving)
        notification.setPowerSaving(powerSaving)
    }

    /** Dims the screen in power-saving mode. Null leaves the system brightness. */
    private fun applyBrightness() {
        if (!powerSaving) { screenBrightness = null; return }
        // Do not brighten an already dim screen; only dim when the system value is higher.
        val current = systemBrightness()
        // For example, a system brightness of 0.2 keeps the system value, while 0.8 is dimmed to
        // 0.25. An unreadable brightness is always dimmed.
        screenBrightness = if (current != null && current <= SAVING_BRIGHTNESS) null else SAVING_BRIGHTNESS
    }

    /** Current system screen brightness from 0 to 1. Null when it can't be read. */
    private fun systemBrightness(): Float? = try {
        val raw = Settings.System.getInt(appContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1)
        val max = Resources.getSystem().run {
            getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android")
                .let { if (it != 0) getInteger(it) else null } ?: 255
        }.coerceAtLeast(1)
        // For example, a raw value of 128 with a maximum of 255 gives about 0.5. The default of
        // -1, meaning unreadable, gives null.
        if (raw >= 0) raw.toFloat() / max else null
    } catch (e: Exception) { null }

    fun requestLocationPermission() {
        location.refreshAuthorization()
        requestPermissionsIfNeeded(allowNotification = false)
    }

    /** UI calls this after permission results arrive. Records permission state and updates guidance. */
    fun onPermissionsResult(
        requested: Array<String>,
        locationRationaleBefore: Boolean,
        locationRationaleAfter: Boolean,
        elapsedMillis: Long,
    ) {
        permissionRequestInFlight = false
        // Recorded once, so the notification permission is never asked for again.
        if (Manifest.permission.POST_NOTIFICATIONS in requested) settings.notificationPermissionAsked = true
        if (Manifest.permission.ACCESS_FINE_LOCATION in requested) {
            // Coarse location alone also counts as granted.
            val granted = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            // A denial that came back without a dialog (rationale shown before, an answer faster than a
            // dialog could appear, or a second silent denial) is treated as permanent.
            val permanent = if (granted || locationRationaleAfter) {
                silentLocationDenials = 0
                false
            } else {
                silentLocationDenials += 1
                // Any one of three signs marks the denial as permanent: the rationale was already
                // showing before the request, the result came back in under 500 ms, or this is the
                // second denial in a row without a rationale. A grant or a visible rationale
                // resets the count.
                locationRationaleBefore || elapsedMillis < NO_DIALOG_MILLIS || silentLocationDenials >= 2
            }
            location.setPermissionDenied(permanent)
        } else {
            location.refreshAuthorization()
        }
        RideLog.log(
            RideLog.Category.APP,
            "권한 요청 결과: 위치=$locationAuthorization 알림=${hasNotificationPermission()} " +
                "(${elapsedMillis}ms)",
        )
        ensureNotification()
    }

    /** Called when the permission UI disappears without a result. Allows the next request. */
    fun permissionRequestAbandoned() {
        permissionRequestInFlight = false
    }

    /** Asks for location when needed, and once for notifications. */
    private fun requestPermissionsIfNeeded(allowNotification: Boolean) {
        // Ask again only when undecided or "approximate location" was selected.
        val needsLocation = when (location.authorization) {
            LocationAuthorization.NOT_DETERMINED,
            LocationAuthorization.REDUCED_ACCURACY,
            -> true
            else -> false
        }
        val needsNotification = allowNotification &&
            !hasNotificationPermission() && !settings.notificationPermissionAsked
        if (!needsLocation && !needsNotification) return

        // Skip when no screen can show the system dialog yet.
        val requester = permissionRequester
        if (requester == null) {
            RideLog.log(RideLog.Category.APP, "권한 창을 띄울 화면이 아직 없어 요청을 건너뜀")
            return
        }
        // Don't open a second dialog while one is showing.
        if (permissionRequestInFlight) {
            RideLog.log(RideLog.Category.APP, "권한 창이 이미 떠 있어 다시 요청하지 않음")
            return
        }
        permissionRequestInFlight = true
        RideLog.log(RideLog.Category.APP, "권한 요청 (위치=$needsLocation 알림=$needsNotification)")
        val permissions = buildList {
            if (needsLocation) {
                add(Manifest.permission.ACCESS_FINE_LOCATION)
                add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            // Below API 33 there is no notification runtime permission.
            // hasNotificationPermission() is already true there.
            if (needsNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }.toTypedArray()
        // The in-flight flag is cleared by onPermissionsResult or permissionRequestAbandoned.
        requester(permissions)
    }

    private fun hasPermission(permission: String) =
        ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED

    private fun hasNotificationPermission() =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED

    fun start() {
        // Ignored while a ride is active or a report is being saved.
        if (tracker.state != RideState.IDLE || isSaving) return
        // Clears pauses left from a previous ride before the new start time is set.
        pauses.clear(); pauseStart = null
        reportIsSaved = false               // the previous ride's saved report no longer blocks checkpoints
        location.refreshAuthorization()
        requestPermissionsIfNeeded(allowNotification = true)
        RideLog.startNewFile("주행 시작")    // one file per ride
        val startedAt = now()
        draftID = RideRecord.newId()
        lastCheckpoint = startedAt          // before tracker state changes and stateDidChange
        tracker.start(startedAt)
        stateDidChange()
        RideLog.log(
            RideLog.Category.RIDE,
            "시작 id=$draftID 단위=${settings.unit.rawValue} 과속기준=${currentOverspeedLimit() ?: "끔"} " +
                "비 감속=${if (settings.rainSlowdown) "켬" else "끔"} 야간 감속=${
                    if (settings.nightSlowdown) "켬" else "끔"} 밤=${
                    if (isNightNow) "예" else "아니오"} 절전=${powerSaving}",
        )
        ensureNotification()
    }

    fun pause() {
        if (tracker.state != RideState.RUNNING) return
        val date = now()
        tracker.pause(date)
        pauseStart = date
        stateDidChange()
        RideLog.log(RideLog.Category.RIDE, "일시정지 ${describe(snapshot)}")
        notification.update(notificationState(date), changed = true)
    }

    fun resume() {
        if (tracker.state != RideState.PAUSED) return
        val date = now()
        tracker.resume(date)
        closePause(date)
        climb.rebase()                  // do not count climb during the pause
        lastOverspeedCheck = null       // do not count pause time as overspeed
        stateDidChange()
        RideLog.log(RideLog.Category.RIDE, "재개 ${describe(snapshot)}")
        notification.update(notificationState(date), changed = true)
    }

    /** Pauses the ride and shows the end-of-ride report. */
    fun prepareReport() {
        if (tracker.state == RideState.IDLE || isSaving) return
        val date = now()
        if (tracker.state == RideState.RUNNING) {
            tracker.pause(date)
            pauseStart = date
            stateDidChange()            // refreshes automatically
            notification.update(notificationState(date), changed = true)
        }
        // If the ride was already paused, the ride ends where that pause began, not at the time of
        // this call.
        val endDate = pauseStart ?: date
        val snapshot = tracker.snapshot(date)
        val startDate = tracker.startDate ?: endDate
        // Falls back to a fresh id if no draft id was set.
        val id = draftID ?: RideRecord.newId()
        pendingRide = FinishedRide(
            startDate = startDate,
            endDate = endDate,
            distanceMeters = snapshot.distanceMeters,
            route = tracker.route.toList(),
            pauses = pauses.toList(),
            elevationAscendedMeters = ascentMeters,
            syncIdentifier = id,
        )
        reportError = null
        reportIsSaved = false
        val built = buildRecord(id, startDate, endDate, snapshot)
        report = built
        saveDraft(built)               // keep the finished ride as a draft in case the app dies
        RideLog.log(
            RideLog.Category.RIDE,
            "종료 요청, 리포트 표시 ${describe(snapshot)} 기록점=${points.size} " +
                "과속=${overspeedSeconds.toInt()}s",
        )
    }

    /** Continues the ride from the report screen. */
    fun continueRide() {
        // Once saving has started or finished, the ride cannot be resumed.
        if (isSaving || reportIsSaved) return   // not allowed once saving has started or finished
        report = null
        pendingRide = null
        reportError = null
        resume()
    }

    /** Closes the report; an unsaved ride is discarded. */
    fun discardReport() {
        if (isSaving) return
        report = null
        pendingRide = null
        // After a successful save, closing only hides the report. An unsaved ride is reset through
        // discard().
        if (!reportIsSaved) discard()
    }

    /**
     * Saves the ride to history, then tries to save it to the health store.
     * A history save failure is shown as an error so the user can retry.
     */
    fun saveReport() {
        val built = report ?: return
        val finished = pendingRide ?: return
        if (isSaving || reportIsSaved) return
        isSaving = true
        reportError = null

        // On failure, report and pendingRide stay set and isSaving is cleared, so saveReport can
        // be called again.
        try {
            historyStore.save(built)
            RideLog.log(RideLog.Category.RIDE, "주행 기록 저장 id=${built.id}")
        } catch (error: Exception) {
            RideLog.log(RideLog.Category.RIDE, "주행 기록 저장 실패: ${error.message}")
            reportError = L(
                "주행 기록을 저장하지 못했습니다. 저장 공간을 확인한 뒤 다시 눌러 주세요. (%@)",
                error.message ?: error.javaClass.simpleName,
            )
            isSaving = false
            return
        }
        // The draft is removed only after history holds the ride.
        clearDraft()
        reportIsSaved = true
        // Shows the saved ride at once, replacing any entry with the same id. The reload that
        // follows then replaces the list with what is on disk.
        history = (listOf(built) + history.filterNot { it.id == built.id })
            .sortedByDescending { it.startDate }
        loadHistory()

        // isSaving stays true until the health step ends. That blocks closeReport, discardReport,
        // continueRide and discard, and the tracker is reset only afterwards.
        scope.launch(Dispatchers.Main.immediate) {
            if (!health.isAvailable()) {
                isSaving = false
                resetTracker(); return@launch
            }
            RideLog.log(
                RideLog.Category.HEALTH,
                "건강 저장 시도 시작=${finished.startDate} 끝=${finished.endDate} " +
                    "거리=${finished.distanceMeters.toInt()}m",
            )
            val saved = health.save(finished)
            RideLog.log(RideLog.Category.HEALTH, "건강 저장 결과: $saved")
            if (saved) {
                val updated = built.copy(savedToHealth = true)
                try {
                    historyStore.save(updated)
                } catch (error: Exception) {
                    RideLog.log(RideLog.Category.HEALTH, "건강 저장 표시를 기록에 남기지 못함: ${error.message}")
                }
                // Updates the report only if it still shows this ride.
                if (report?.id == updated.id) report = updated
                loadHistory()
            }
            isSaving = false
            resetTracker()
        }
    }

    fun closeReport() {
        // Keep the report while saving is still in progress.
        if (isSaving) return
        report = null
        pendingRide = null
    }

    /** Deletes one saved ride record. */
    fun deleteRecord(record: RideRecord) {
        // A failed delete is ignored. The list drops the record at once, and the reload then shows
        // whatever is still on disk.
        runCatching { historyStore.delete(record.id) }
        history = history.filterNot { it.id == record.id }
        loadHistory()
        RideLog.log(RideLog.Category.RIDE, "주행 기록 삭제 id=${record.id}")
    }

    /** Reloads the ride history. */
    fun reloadHistory() = loadHistory()

    /** Reads the history off the main thread; only the latest request commits its result. */
    private fun loadHistory() {
        // Each call takes a new generation, so a slower earlier load finishing late cannot
        // overwrite a newer result.
        val generation = ++historyGeneration
        scope.launch {
            val records = withContext(Dispatchers.IO) { historyStore.loadAll() }
            // A newer load has started since, so these rows are stale and dropped.
            if (generation != historyGeneration) return@launch
            history = records
            RideLog.log(RideLog.Category.RIDE, "주행 기록 ${records.size}건 읽음")
        }
    }

    /** Saves the in-progress ride as a draft. */
    private fun saveDraft(record: RideRecord, wait: Boolean = false) {
        if (wait) {
            // The app may be stopped right after going to the background, so persist before returning.
            runBlocking(draftIO) { draftStore.save(record) }
        } else {
            scope.launch(draftIO) { draftStore.save(record) }
        }
    }

    /** Removes the draft once the ride is saved or discarded. */
    private fun clearDraft() {
        // Runs on the same single-lane dispatcher as the saves, so a clear never overlaps a write.
        scope.launch(draftIO) { draftStore.clear() }
    }

    /** Assembles a ride record from the current state. */
    private fun buildRecord(
        id: String,
        startDate: Double,
        endDate: Double,
        snapshot: RideSnapshot,
    ): RideRecord {
        val closedPauses = pauses.toMutableList()
        // The open pause is added only if it ends after it began. When the ride ends at the pause
        // start, as in the report or a paused checkpoint, it adds nothing.
        pauseStart?.let { if (endDate > it) closedPauses.add(RideRecord.Pause(it, endDate)) }
        return RideRecord(
            id = id,
            startDate = startDate,
            endDate = endDate,
            distanceMeters = snapshot.distanceMeters,
            movingTime = snapshot.movingTime,
            elapsedTime = snapshot.elapsedTime,
            averageSpeedKmh = snapshot.averageSpeedKmh,
            maxSpeedKmh = snapshot.maxSpeedKmh,
            ascentMeters = ascentMeters,
            descentMeters = if (ascentMeters != null) climb.totalDescent else null,
            overspeedLimitKmh = currentOverspeedLimit(),
            overspeedSeconds = overspeedSeconds,
            points = RideRecord.downsample(points.toList(), MAX_RECORD_POINTS),
            conditions = weather?.let {
                RideRecord.Conditions(it.temperature, it.code, it.windSpeed, it.windDirection)
            },
            savedToHealth = false,
            // Pauses are kept in absolute time; the record stores them relative to the ride start.
            pauses = closedPauses.map { RideRecord.Pause(it.start - startDate, it.end - startDate) },
        )
    }

    /**
     * Saves current state as a draft while a ride is in progress, so it survives the app being killed.
     */
    fun checkpoint(wait: Boolean = false) {
        // After the report is saved the draft is already cleared; don't write it again.
        if (tracker.state == RideState.IDLE || reportIsSaved) return
        val startDate = tracker.startDate ?: return
        val id = draftID ?: return
        val date = now()
        // While paused, the draft ends where the pause started.
        val endDate = if (tracker.state == RideState.PAUSED) pauseStart ?: date else date
        saveDraft(buildRecord(id, startDate, endDate, tracker.snapshot(date)), wait)
        // Moves the 30 s checkpoint window, whether or not the asynchronous write has finished.
        lastCheckpoint = date
        RideLog.log(RideLog.Category.RIDE, "중간 저장 기록점=${points.size}")
    }

    /**
     * Turns a draft left by an unfinished ride into a history record.
     * Drafts without distance and with at most one point are dropped.
     */
    private fun recoverDraft(): RideRecord? {
        val draft = draftStore.load() ?: return null
        // A draft is kept if it has any distance or at least two points. A single stationary point
        // is dropped.
        val hasSubstance = draft.distanceMeters > 0 || draft.points.size > 1
        if (!hasSubstance) { draftStore.clear(); return null }

        // Saved straight to history. The draft is consumed only once history holds it; after a
        // failed save it stays for the next launch.
        return try {
            historyStore.save(draft)
            draftStore.clear()
            RideLog.log(RideLog.Category.RIDE, "끝내지 못한 주행을 기록으로 복구 id=${draft.id} 거리=${draft.distanceMeters.toInt()}m")
            draft
        } catch (e: Exception) {
            RideLog.log(RideLog.Category.RIDE, "주행 복구 실패: ${e.message}")
            null
        }
    }

    /** Hides the recovery notice; the recovered record stays in history. */
    fun clearRecoveredRide() {
        recoveredRide = null
    }

    /** Whether overspeed and rain slowdown are both enabled in settings. */
    private val wantsRainSlowdown: Boolean
        get() = settings.overspeedEnabled && settings.rainSlowdown

    /** Whether the current weather says it is raining at the given time. */
    private fun rainingNow(at: Double = now()) = weather?.isRainingAt(at) == true

    /** Updates the published rain state and logs any change of the overspeed limit. */
    private fun updateRainState(reason: String, at: Double = now()) {
        val raining = rainingNow(at)
        if (raining != isRainingNow) isRainingNow = raining
        noteOverspeedLimit(reason)
    }

    /** Current sun elevation. Used only for diagnostics. */
    private fun sunElevation(at: Double = now()): Double? =
        NightSlowdown.sunElevationDegrees(coordinate?.latitude, coordinate?.longitude, at)

    /** Whether it is night at the current position. */
    private fun nightNow(at: Double = now()) =
        NightSlowdown.isNight(coordinate?.latitude, coordinate?.longitude, at)

    /**
     * Updates the night state at most every 15 seconds, or right away when the position
     * moved enough for NightSlowdown to ask for a recheck.
     */
    private fun updateNightStateIfNeeded(at: Double = now()) {
        // Returns early unless NightSlowdown asks for a recheck or 15 s have passed. abs() also
        // lets a backwards clock jump of 15 s or more trigger a check.
        if (!NightSlowdown.needsImmediateRecheck(
                checkedLatitude = nightCheckCoordinate?.latitude,
                checkedLongitude = nightCheckCoordinate?.longitude,
                latitude = coordinate?.latitude,
                longitude = coordinate?.longitude,
            ) && kotlin.math.abs(at - lastNightCheck) < NIGHT_CHECK_INTERVAL
        ) {
            return
        }
        lastNightCheck = at
        nightCheckCoordinate = coordinate
        val night = nightNow(at)
        if (night == isNightNow) return
        isNightNow = night
        val elevation = sunElevation(at)?.let { fmt("%.2f도", it) } ?: "위치 없음"
        RideLog.log(
            RideLog.Category.APP,
            "야간 판단: ${if (night) "밤" else "낮"} 태양 고도=$elevation",
        )
        noteOverspeedLimit(if (night) "해가 짐" else "해가 뜸")
    }

    /** Slowdown reasons that apply at the given time. */
    private fun currentSlowdownReasons(at: Double = now()) =
        settings.slowdownReasons(raining = rainingNow(at), night = isNightNow)

    /** Effective overspeed limit for the current conditions. */
    private fun currentOverspeedLimit() = settings.effectiveOverspeedLimit(currentSlowdownReasons())

    val slowdownReasons: List<SlowdownReason>
        get() = settings.slowdownReasons(raining = isRainingNow, night = isNightNow)
    val effectiveOverspeedLimit: Double?
        get() = settings.effectiveOverspeedLimit(slowdownReasons)

    /**
     * Logs when the effective overspeed limit changes, together with the weather,
     * sun elevation, and settings behind it.
     */
    fun noteOverspeedLimit(reason: String) {
        // The stored limit is updated before comparing, so each change is logged exactly once.
        val new = currentOverspeedLimit()
        val old = loggedOverspeedLimit
        loggedOverspeedLimit = new
        if (old == new) return
        fun text(limit: Double?) = limit?.let { fmt("%.1f km/h", it) } ?: "꺼짐"
        val rain = weather?.let {
            val age = now() - it.fetchedAt
            "비=${if (it.isRaining) "예" else "아니오"} 코드=${it.code} " +
                "받은 지 ${(age / 60).toInt()}분${if (RainSlowdown.isWeatherFresh(age)) "" else "(오래돼 쓰지 않음)"}"
        } ?: "날씨 없음"
        val sun = sunElevation()?.let { fmt("%.2f도", it) } ?: "위치 없음"
        RideLog.log(
            RideLog.Category.RIDE,
            "실제 과속 기준 변경: ${text(old)} → ${text(new)} 이유=$reason " +
                "감속 이유=${currentSlowdownReasons().joinToString("+") { it.rawValue }.ifEmpty { "없음" }} " +
                "비 감속 설정=${if (settings.rainSlowdown) "켬" else "끔"} $rain " +
                "야간 감속 설정=${if (settings.nightSlowdown) "켬" else "끔"} " +
                "밤=${if (isNightNow) "예" else "아니오"} 태양 고도=$sun 주행 상태=${tracker.state}",
        )
    }

    /** Prorates overspeed time between samples and stores ride points. */
    private fun recordRidePoint(sample: LocationSample) {
        val startDate = tracker.startDate
        if (tracker.state != RideState.RUNNING || startDate == null) {
            // Not running: the next check starts fresh.
            lastOverspeedCheck = null
            return
        }
        val speedKmh = tracker.snapshot(now()).currentSpeedKmh
        val previous = lastOverspeedCheck
        val limit = currentOverspeedLimit()
        if (previous != null && limit != null && speedKmh > limit) {
            // Cap the interval at 5 seconds so a long gap is not added all at once.
            overspeedSeconds += (sample.timestamp - previous).coerceIn(0.0, 5.0)
        }
        lastOverspeedCheck = sample.timestamp

        // Store a point every 2 seconds from the start, with the latest relative altitude.
        if (lastPointTime == null || sample.timestamp - lastPointTime!! >= RECORD_POINT_INTERVAL) {
            lastPointTime = sample.timestamp
            points.add(
                RideRecord.Point(
                    t = sample.timestamp - startDate,
                    lat = sample.latitude,
                    lon = sample.longitude,
                    speedKmh = speedKmh,
                    altitude = lastRelativeAltitude,
                ),
            )
        }
    }

    /** Summary shown in the alert after ending, in current unit and current language. */
    fun summary(snapshot: RideSnapshot): String {
        val unit = settings.unit
        return L("거리 %@ %@", unit.distanceText(snapshot.distanceMeters), unit.distanceLabel) +
            " · " + L("시간 %@", RideFormat.duration(snapshot.movingTime)) +
            " · " + L("평균 %@ %@", unit.speedText(snapshot.averageSpeedKmh), unit.speedLabel)
    }

    /** Ends the ride without saving. */
    fun discard() {
        if (isSaving) return   // not allowed while saving is in progress
        RideLog.log(RideLog.Category.RIDE, "저장하지 않고 종료 ${describe(snapshot)}")
        resetTracker()
    }

    private fun notificationState(date: Double) = RideNotificationState(
        isPaused = snapshot.state == RideState.PAUSED,
        isImperial = settings.unit == RideUnit.IMPERIAL,
        speedKmh = if (locationAuthorization.canReceiveLocations &&
            gpsSignal != GPSSignal.NONE
        ) snapshot.currentSpeedKmh else estimatedSpeedKmh,
        isSpeedEstimated = (!locationAuthorization.canReceiveLocations ||
            gpsSignal == GPSSignal.NONE) && estimatedSpeedKmh != null,
        distanceMeters = snapshot.distanceMeters,
        averageSpeedKmh = snapshot.averageSpeedKmh,
        maxSpeedKmh = snapshot.maxSpeedKmh,
        elapsedSeconds = snapshot.elapsedTime,
        timerStart = date - snapshot.elapsedTime,
        languageCode = AppLanguage.current.code,
    )

    // MARK: - Foreground notification

    /** Starts the ride notification while a ride is in progress and not yet shown. */
    private fun ensureNotification() {
        if (tracker.state == RideState.IDLE || notification.isRunning) return
        // Needs location permission.
        if (!location.authorization.canReceiveLocations) return
        notification.start(notificationState(now()))
    }

    // MARK: - Barometric altimeter / altitude / climb

    /**
     * Handles a barometric relative altitude: publishes the absolute estimate once the
     * GPS offset is known and feeds the climb tracker while the ride is running.
     */
    private fun handleAltitude(relativeMeters: Double) {
        lastRelativeAltitude = relativeMeters
        val offset = altitudeOffset
        if (offset != null) {
            publishAltitude(offset + relativeMeters)
        }
        // Publish the ride's ascent as soon as the barometer reports during a ride.
        if (ascentMeters == null && tracker.state != RideState.IDLE) {
            ascentMeters = climb.totalAscent
        }
        // Climb is only accumulated while running.
        if (tracker.state != RideState.RUNNING) return

        val distance = tracker.snapshot(now()).distanceMeters
        climb.ingest(relativeMeters, distanceMeters = distance)
        // Grade is hidden below 3 km/h, where little distance makes it unreliable.
        val grade = if (snapshot.currentSpeedKmh >= 3) climb.getGradePercent() else null
        if (grade != gradePercent) gradePercent = grade
        if (climb.totalAscent != ascentMeters) ascentMeters = climb.totalAscent
        if (RideLog.isEnabled) {
            val gradeText = climb.getGradePercent()?.let { fmt("%.1f%%", it) } ?: "-"
            RideLog.write(
                RideLog.Category.MOTION,
                fmt(
                    "고도 %.2fm 거리 %.0fm 경사 %s 상승 %.1fm 하강 %.1fm",
                    relativeMeters, distance, gradeText, climb.totalAscent, climb.totalDescent,
                ),
            )
        }
    }

    /** Feeds motion samples to the speed estimator and detects GPS loss. */
    private fun handleMotion(sample: MotionSample) {
        estimator.ingest(sample)
        val now = now()
        val last = lastAcceptedDate
        // GPS counts as lost 2.5 s after the last accepted fresh fix. This fires once per outage,
        // because isInOutage stays set until gpsRestored().
        if (!estimator.isInOutage && last != null && now - last > GPS_LOST_AFTER) {
            estimator.gpsLost(lastAcceptedSpeed, sample.time)
            if (RideLog.isEnabled) {
                val axis = estimator.forwardAxis?.let { fmt("(%.2f,%.2f,%.2f)", it.x, it.y, it.z) } ?: "미학습"
                RideLog.write(
                    RideLog.Category.MOTION,
                    "GPS 끊김 감지 (마지막 위치 후 ${fmt("%.1f", now - last)}s), 출발 속도=" +
                        "${fmt("%.1f", lastAcceptedSpeed * 3.6)}km/h 진행축=$axis",
                )
            }
        }
        // Publish the estimate at most twice a second.
        if (estimator.isInOutage && now - lastEstimatePublish >= 0.5) {
            lastEstimatePublish = now
            refresh()
        }
    }

    /** Publishes the altitude rounded to whole meters and tracks the ride maximum while running. */
    private fun publishAltitude(estimated: Double) {
        val rounded = round(estimated)
        if (rounded != altitudeMeters) altitudeMeters = rounded
        // The maximum only grows while running. A null maximum compares as negative infinity, so
        // the first value always sets it.
        if (tracker.state == RideState.RUNNING && rounded > (maxAltitudeMeters ?: Double.NEGATIVE_INFINITY)) {
            maxAltitudeMeters = rounded
        }
    }

    /** Uses GPS altitude with accuracy within 30 m to anchor the altitude estimate. */
    private fun updateAltitude(rawAltitude: Double, accuracy: Double) {
        // Negative accuracy means unknown. Fixes worse than 30 m, or with a non-finite altitude,
        // are ignored.
        if (accuracy < 0 || accuracy > 30 || rawAltitude.isInfinite() || rawAltitude.isNaN()) return

        // Without a barometer reading, publish smoothed GPS altitude.
        val relative = lastRelativeAltitude
        if (relative == null) {
            // Exponential smoothing that keeps 80% of the previous value. For example, 100 m
            // smoothed and 110 m raw gives 102 m. The first usable fix is taken as it is.
            val smoothed = smoothedGPSAltitude?.let { 0.80 * it + 0.20 * rawAltitude } ?: rawAltitude
            smoothedGPSAltitude = smoothed
            publishAltitude(smoothed)
            return
        }

        // With a barometer reading, average the GPS-barometer difference into an offset.
        altitudeOffsetCount = minOf(altitudeOffsetCount + 1, 120)   // running average over at most 120 samples
        val difference = rawAltitude - relative
        val current = altitudeOffset ?: difference
        // Running mean of the GPS-minus-barometer difference. With count 1 the offset equals the
        // difference. With current 10 m, a new difference of 14 m and count 2, it becomes 10 + 4/2
        // = 12 m. Once the count is capped at 120, each new sample moves the offset by 1/120 of
        // the gap, so late changes are still followed slowly.
        val offset = current + (difference - current) / altitudeOffsetCount
        altitudeOffset = offset
        publishAltitude(relative + offset)
    }

    /** Recomputes the published state; runs every second and on each sample. */
    private fun refresh() {
        val now = now()
        snapshot = tracker.snapshot(now)

        // GPS signal level from permission, fix age, and latest accuracy.
        val signal = currentSignal(now)
        if (signal != gpsSignal) {
            RideLog.log(RideLog.Category.GPS, "신호 상태 $gpsSignal → $signal")
            gpsSignal = signal
        }

        // Without a GPS signal, show the inertial speed estimate.
        val estimated: Double? =
            if (signal == GPSSignal.NONE && locationAuthorization.canReceiveLocations) {
                // Converts m/s to km/h. For example, 5 m/s shows as 18 km/h.
                estimator.estimatedSpeed(now)?.let { it * 3.6 }
            } else {
                null
            }
        if (estimated != estimatedSpeedKmh) {
            if (estimated != null) {
                if (RideLog.isEnabled) {
                    RideLog.write(
                        RideLog.Category.MOTION,
                        fmt(
                            "추정 속도 %.1fkm/h 정지감지=%s",
                            estimated, if (estimator.isStationary) "예" else "아니오",
                        ),
                    )
                }
            } else if (estimatedSpeedKmh != null) {
                RideLog.log(RideLog.Category.MOTION, "추정 속도 표시 끝")
            }
            estimatedSpeedKmh = estimated
        }

        if (snapshot.state != RideState.IDLE) {
            // The notification is refreshed on every refresh while a ride is active.
            notification.update(notificationState(now))
        }

        // Weather is fetched while riding or while the app is in front; power saving skips it
        // unless rain slowdown needs it.
        if ((!powerSaving || wantsRainSlowdown) && (appActive || snapshot.state != RideState.IDLE)) {
            refreshWeatherIfNeeded()
        }
        // Rain state can change as the weather data ages.
        if (rainingNow(now) != isRainingNow) updateRainState(reason = "날씨 정보가 오래됨", at = now)
        // Night slowdown is independent of weather, so run it even when rain slowdown is off.
        updateNightStateIfNeeded(now)
        updateOverspeedHighlight()
        // While a ride is active, a draft is written every 30 s from the last checkpoint.
        if (snapshot.state != RideState.IDLE && now - lastCheckpoint >= CHECKPOINT_INTERVAL) {
            checkpoint()
        }
        // Log the felt wind only when its kind changes.
        relativeWind?.let { wind ->
            if (wind.kind != lastLoggedWindKind) {
                lastLoggedWindKind = wind.kind
                if (RideLog.isEnabled) RideLog.write(
                    RideLog.Category.APP,
                    fmt(
                        "체감 바람 %s 정면성분 %.1fm/s 진행방향 %.0f도",
                        wind.kind.toString(), wind.headwindComponent, heading ?: -1.0,
                    ),
                )
            }
        }
    }

    /** Last wind kind written to the log. */
    private var lastLoggedWindKind: RelativeWind.Kind? = null

    /** Reflects the displayed speed and the current limit into the overspeed highlight. */
    private fun updateOverspeedHighlight() {
        if (snapshot.state == RideState.IDLE) {
            resetOverspeedHighlight()
            return
        }
        val unit = settings.unit
        // Compare in the current unit, as the limit is displayed.
        val limit = currentOverspeedLimit()
        // Both the speed and the limit are converted to the same unit before comparing. A null
        // speed or limit is passed through as null.
        val speed = displayedSpeedKmh?.let(unit::speed)
        val thresholdSpeed = limit?.let(unit::speed)
        val over = RideSettings.isOverspeed(speed, thresholdSpeed)
        // OverspeedHighlight decides when the red turns on and off, on the monotonic clock.
        val red = overspeedHighlight.update(
            isOverspeed = over,
            enabled = limit != null,
            at = SystemClock.elapsedRealtime() / 1000.0,
        )
        if (red != overspeedHighlighted) overspeedHighlighted = red
    }

    /** Removes background red immediately. */
    private fun resetOverspeedHighlight() {
        overspeedHighlight.reset()
        if (overspeedHighlighted) overspeedHighlighted = false
    }

    /** Classifies GPS signal level from permission, fix age, and accuracy. */
    private fun currentSignal(now: Double): GPSSignal {
        val fixDate = lastFixDate
        // NONE means no permission, no fix yet, a fix older than 5 s, or accuracy that is unknown
        // (negative) or worse than 50 m. Accuracy worse than 25 m is WEAK.
        return if (!locationAuthorization.canReceiveLocations || fixDate == null ||
            now - fixDate > 5 || lastFixAccuracy < 0 || lastFixAccuracy > 50
        ) GPSSignal.NONE
        else if (lastFixAccuracy > WEAK_ACCURACY) GPSSignal.WEAK
        else GPSSignal.GOOD
    }

    /** Adds the tracker's new route points to the map line, skipping points closer than the current spacing. */
    private fun appendNewRoutePoints() {
        val route = tracker.route
        // A route shorter than the count already drawn means the tracker was reset for a new ride.
        // The map line is then rebuilt from an empty list at the initial spacing.
        val (startedNewRide, base) = if (route.size < routeCountSeen) {
            routeCountSeen = 0
            routePointSpacing = INITIAL_ROUTE_POINT_SPACING
            true to mutableListOf<LatLng>()
        } else false to null
        if (route.size <= routeCountSeen) {
            // base is never null when startedNewRide is true.
            if (startedNewRide) routeCoordinates = base!!
            return
        }
        val coordinates = base ?: routeCoordinates.toMutableList()
        var last = coordinates.lastOrNull()
        for (index in routeCountSeen until route.size) {
            val point = route[index]
            // A point is added only when it is at least the current spacing from the last drawn
            // point. The first point is always added.
            if (last == null || Geo.haversineMeters(
                    last.latitude,
                    last.longitude,
                    point.latitude,
                    point.longitude,
                ) >= routePointSpacing
            ) {
                val pointToAdd = LatLng(point.latitude, point.longitude)
                coordinates.add(pointToAdd)
                last = pointToAdd
            }
        }
        routeCountSeen = route.size
        var result = coordinates
        // Thinning keeps every other point plus the last one and doubles the spacing for new points.
        if (result.size > MAX_ROUTE_POINTS) {
            val lastIndex = result.size - 1
            // Keeps the even indices plus the final point. For example, 2001 points keep indices
            // 0, 2, …, 2000, which is 1001 points, and the spacing goes from 5 m to 10 m.
            result = result.filterIndexed { index, _ -> index % 2 == 0 || index == lastIndex }.toMutableList()
            routePointSpacing *= 2
            RideLog.log(RideLog.Category.GPS, "지도 경로 솎아냄: ${result.size}점, 간격 ${routePointSpacing.toInt()}m")
        }
        routeCoordinates = result
    }

    /** Closes the open pause at the given time. */
    private fun closePause(date: Double) {
        // A zero-length pause, where resume happens at the same time as pause, is not recorded.
        pauseStart?.let { if (date > it) pauses.add(RideRecord.Pause(it, date)) }
        pauseStart = null
    }

    /** Clears all ride state and stops the notification. */
    private fun resetTracker() {
        notification.end()
        tracker.reset()
        climb.reset()
        clearDraft()
        draftID = null
        // A fresh list replaces the old one rather than clearing it.
        points = mutableListOf()
        lastPointTime = null
        overspeedSeconds = 0.0
        lastOverspeedCheck = null
        lastRelativeAltitude = null
        altitudeOffset = null
        altitudeOffsetCount = 0
        smoothedGPSAltitude = null
        altitudeMeters = null
        maxAltitudeMeters = null
        gradePercent = null
        ascentMeters = null
        routeCoordinates = emptyList()
        routeCountSeen = 0
        routePointSpacing = INITIAL_ROUTE_POINT_SPACING
        pauses = mutableListOf()
        pauseStart = null
        stateDidChange()
    }

    /** Refreshes and starts or stops the sensors when a ride starts or ends. */
    private fun stateDidChange() {
        // Publishes the new state before the sensors change.
        refresh()
        val active = tracker.state != RideState.IDLE
        if (active != sensorsRunning) {
            sensorsRunning = active
            if (active) {
                location.startUpdates()
                motion.start()
                altimeter.start()
                RideLog.log(RideLog.Category.GPS, "GPS·센서 켬")
            } else {
                location.stopUpdates()
                motion.stop()
                altimeter.stop()
                estimator.reset()           // ride may end during GPS dropout
                lastAcceptedDate = null
                lastFixDate = null
                lastFixAccuracy = -1.0
                course = null
                compassHeading = null       // no heading once the sensors are off
                // Saves the last position so the next launch can centre the map on it.
                coordinate?.let { settings.saveLastCoordinate(it.latitude, it.longitude) }
                RideLog.log(RideLog.Category.GPS, "GPS·센서 끔 (받은 위치 ${gpsLogCount}개)")
                gpsLogCount = 0
                // Refreshes again after the fix fields are cleared, so gpsSignal drops to NONE and
                // the estimate is cleared.
                refresh()
            }
        }
    }

    private fun startTimer() {
        if (timerRunning) return
        timerRunning = true
        // The first tick comes after 1 s. Each tick then schedules the next one, and the guard
        // prevents a second chain.
        timerHandler.postDelayed(timerTick, 1000)
    }

    private fun handle(sample: LocationSample) {
        val before = tracker.lastAcceptedSample
        tracker.ingest(sample)
        // A sample counts as accepted only if the tracker made it the last accepted sample during
        // this call. A sample equal to the one already held counts as rejected.
        val accepted = tracker.lastAcceptedSample == sample && before != sample
        updateAltitude(sample.altitude, sample.horizontalAccuracy)
        val age = now() - sample.timestamp
        gpsLogCount += 1
        if (RideLog.isEnabled) RideLog.write(
            RideLog.Category.GPS,
            fmt(
                "%s lat=%.5f lon=%.5f v=%.2fm/s acc=%.0fm course=%.0f age=%.1fs",
                if (accepted) "채택" else "버림",
                sample.latitude, sample.longitude, sample.speed,
                sample.horizontalAccuracy, sample.course, age,
            ),
        )
        // Stale fixes don't count as live GPS, even if accepted.
        val isFresh = age < 5
        // Only fresh, accepted fixes feed the estimator, reset the dropout timer and record
        // points.
        if (accepted && isFresh) {
            // Real GPS is back, so end the sensor estimate.
            if (estimator.isInOutage) {
                estimator.gpsRestored()
                RideLog.log(RideLog.Category.MOTION, "GPS 복귀, 센서 추정 종료")
            }
            // Without a GPS speed, use the tracker's current speed as the estimator's anchor.
            val gpsSpeed = if (sample.speed >= 0) sample.speed
            else tracker.snapshot(now()).currentSpeedKmh / 3.6
            estimator.ingestGPSSpeed(gpsSpeed, at = sample.timestamp)
            // This is the wall-clock arrival time, not the sample timestamp. handleMotion compares
            // it against now().
            lastAcceptedDate = now()
            lastAcceptedSpeed = gpsSpeed

            recordRidePoint(sample)
        }

        // Updates the coordinate only from in-range positions with a known (non-negative)
        // accuracy.
        if (sample.latitude in -90.0..90.0 && sample.longitude in -180.0..180.0 &&
            sample.horizontalAccuracy >= 0
        ) {
            val coordinate = LatLng(sample.latitude, sample.longitude)
            if (coordinate != this.coordinate) this.coordinate = coordinate
        }
        // A negative course means none is available, so it becomes null.
        course = sample.course.takeIf { it >= 0 }
        // Fix time only moves forward. An older, out-of-order sample does not overwrite the
        // accuracy used for the signal level.
        if (lastFixDate == null || sample.timestamp > lastFixDate!!) {
            lastFixDate = sample.timestamp
            lastFixAccuracy = sample.horizontalAccuracy
        }
        // Extend the map line with the tracker's new route points.
        appendNewRoutePoints()
        refresh()
    }

    companion object {
        private const val CHECKPOINT_INTERVAL = 30.0
        private const val GPS_LOST_AFTER = 2.5
        private const val INITIAL_ROUTE_POINT_SPACING = 5.0
        private const val MAX_RECORD_POINTS = 900
        private const val MAX_ROUTE_POINTS = 2000
        private const val NIGHT_CHECK_INTERVAL = 15.0
        private const val NO_DIALOG_MILLIS = 500L
        private const val RECORD_POINT_INTERVAL = 2.0
        const val SAVING_BRIGHTNESS = 0.25f
        private const val WEAK_ACCURACY = 25.0
        private const val WEATHER_INTERVAL = 900.0
        private const val WEATHER_RETRY_INTERVAL = 120.0

        /** Current time in seconds since the epoch. */
        private fun now(): Double = System.currentTimeMillis() / 1000.0

        /** Locale-independent formatting for log lines. */
        private fun fmt(format: String, vararg args: Any?): String =
            String.format(Locale.ROOT, format, *args)

        /** One-line ride summary for the log. */
        private fun describe(s: RideSnapshot): String =
            "상태=${s.state} 거리=${s.distanceMeters.toInt()}m 이동시간=${s.movingTime.toInt()}s " +
                "경과=${s.elapsedTime.toInt()}s 평균=${RideFormat.speed(s.averageSpeedKmh)} " +
                "최고=${RideFormat.speed(s.maxSpeedKmh)}"
    }
}
