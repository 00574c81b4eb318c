package kr.belrodex.speedometer.session

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.display.DisplayManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.location.altitude.AltitudeConverter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.Surface
import androidx.core.content.ContextCompat
import androidx.core.location.LocationCompat
import androidx.core.location.LocationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.belrodex.core.LocationSample
import kr.belrodex.core.Nmea
import java.util.Locale

/** GPS 수신과 나침판 방향을 담당한다. 권한/시스템 위치 설정 추적, 절전 모드의 센서 변경, 자기 편각 보정, 지오이드 보정을 한다. */
class LocationService(context: Context, private val scope: CoroutineScope) {

    private val appContext = context.applicationContext
    private val locationManager =
        appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Computed once. If the query fails, this is false.
     */
    private val hasGpsProvider = runCatching {
        locationManager.allProviders.contains(LocationManager.GPS_PROVIDER)
    }.getOrDefault(false)
    private val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /** 회전 벡터 센서를 우선하고, 없으면 지자기 회전 벡터 센서를 쓴다. */
    private val rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        ?: sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR)
    private val displayManager = appContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

    /** 현재 위치 권한·설정 상태. */
    var authorization = currentAuthorization()
        private set

    init {
        // 시스템 위치 설정이 바뀌면 권한 상태를 다시 계산한다.
        ContextCompat.registerReceiver(
            appContext,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    refreshAuthorization()
                }
            },
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    var onSample: ((LocationSample) -> Unit)? = null
    var onAuthorizationChange: ((LocationAuthorization) -> Unit)? = null
    var onHeading: ((Double) -> Unit)? = null

    /** 위치 수신을 시작하지 못했을 때 원인 문구를 전달한다. */
    var onError: ((String) -> Unit)? = null

    private var wantsUpdates = false
    private var isUpdating = false
    private var activeProvider: String? = null
    private var nmeaRegistered = false
    private var retryScheduled = false
    var permissionDeniedPermanently = false
        private set
    private var powerSaving = false
    private var lastReportedHeading: Double? = null
    private var lastDisplayRotation = -1

    // MARK: - 권한과 위치 설정

    /** 권한 콜백에서 영구 거부 여부를 알려준다. */
    fun setPermissionDenied(permanently: Boolean) {
        permissionDeniedPermanently = permanently
        refreshAuthorization()
    }

    /** 권한과 위치 설정(GPS 포함)을 다시 확인하고, 상태에 맞춰 업데이트를 시작하거나 멈춘다. 상태가 바뀌면 알린다. */
    fun refreshAuthorization() {
        val previous = authorization
        authorization = currentAuthorization()
        applyState()
        // Listeners hear only real changes, and only after updates have been started or stopped to
        // match the new state.
        if (authorization != previous) onAuthorizationChange?.invoke(authorization)
    }

    // MARK: - GPS 수신 시작과 정지

    /** 위치 수신을 요청한다. 권한이 없으면 권한이 생길 때까지 시작하지 않는다. */
    fun startUpdates() {
        wantsUpdates = true
        applyState()
    }

    fun stopUpdates() {
        wantsUpdates = false
        applyState()
    }

    /** 절전 모드 토글. 같은 값이면 아무것도 하지 않는다. */
    fun setPowerSaving(on: Boolean) {
        if (on == powerSaving) return
        powerSaving = on
        // 절전에서는 방향 알림 간격을 넓히고 센서 수신도 느리게 한다.
        headingFilter = if (on) 20.0 else 5.0
        // Restarting applies the new sensor delay and clears the last heading, so the next reading
        // is reported under the new filter.
        if (isUpdating) {
            stopHeading()
            startHeading()
        }
    }

    private fun applyState() {
        val shouldRun = authorization.canReceiveLocations && wantsUpdates
        when {
            shouldRun && !isUpdating -> {
                isUpdating = requestLocationUpdates()
                if (isUpdating) startHeading() else scheduleRetry()
            }
            // This case runs only while updates are active on a non-GPS provider and GPS is now
            // the first candidate, for example after fine permission is granted. Heading keeps
            // running unless the new request fails.
            shouldRun && isUpdating && activeProvider != LocationManager.GPS_PROVIDER &&
                providerCandidates().firstOrNull() == LocationManager.GPS_PROVIDER -> {
                // GPS 가 아닌 제공자로 수신 중인데 GPS 가 첫 후보가 되면 GPS 로 바꾼다.
                stopLocationUpdates()
                isUpdating = requestLocationUpdates()
                if (!isUpdating) {
                    stopHeading()
                    scheduleRetry()
                }
            }
            !shouldRun && isUpdating -> {
                stopLocationUpdates()
                stopHeading()
                isUpdating = false
                RideLog.log(RideLog.Category.GPS, "위치 수신 중지")
            }
        }
    }

    /** 위치 수신을 시작하지 못했을 때 잠시 뒤 권한과 설정을 다시 확인한다. */
    private fun scheduleRetry() {
        // At most one retry is pending. When it fires, it rechecks only if updates are still
        // wanted and not running.
        if (retryScheduled) return
        retryScheduled = true
        mainHandler.postDelayed(
            {
                retryScheduled = false
                if (wantsUpdates && !isUpdating) refreshAuthorization()
            },
            RETRY_DELAY_MS,
        )
    }

    // MARK: - 위치 요청
    //
    // 정밀 권한이 있으면 GPS 를 우선하고, 아니면 퓨전/네트워크 제공자를 우선한다.

    /** 선호 순서대로, 기기에 있는 제공자만 고른다. */
    private fun providerCandidates(): List<String> {
        val available = runCatching { locationManager.allProviders }.getOrDefault(emptyList())
        val fused = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            LocationManager.FUSED_PROVIDER
        } else {
            null
        }
        val preferred =
            if (hasFinePermission()) listOfNotNull(LocationManager.GPS_PROVIDER, fused, LocationManager.NETWORK_PROVIDER)
            else listOfNotNull(fused, LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        // The filter keeps the preference order. With fine permission the order is gps, fused,
        // network, and without it gps comes last. Fused is listed only on API 31 and later.
        return preferred.filter { it in available }
    }

    private fun requestLocationUpdates(): Boolean {
        val candidates = providerCandidates()
        if (candidates.isEmpty()) {
            RideLog.log(RideLog.Category.GPS, "위치 수신 시작 실패: 쓸 수 있는 위치 제공자가 없음")
            onError?.invoke("no location provider")
            return false
        }
        for (provider in candidates) {
            try {
                locationManager.requestLocationUpdates(
                    provider,
                    UPDATE_INTERVAL_MS,
                    0f,
                    locationListener,
                    Looper.getMainLooper(),
                )
                activeProvider = provider
                updatesStartedAt = SystemClock.elapsedRealtime()
                // Reset on every successful start, so the ellipsoid fallback is logged once per
                // start.
                geoidGaveUpLogged = false
                RideLog.log(RideLog.Category.GPS, "위치 수신 시작 (제공자=$provider, ${UPDATE_INTERVAL_MS}ms, 절전=$powerSaving)")
                // GPS 제공자일 때만 NMEA 를 듣는다.
                if (provider == LocationManager.GPS_PROVIDER) startNmea()
                deliverLastKnown(provider)
                return true
            } catch (e: SecurityException) {
                RideLog.log(RideLog.Category.GPS, "위치 수신 시작 실패 (제공자=$provider, 권한): ${e.message}")
            } catch (e: Exception) {
                // 다음 제공자로 넘어간다.
                RideLog.log(RideLog.Category.GPS, "위치 수신 시작 실패 (제공자=$provider): ${e.javaClass.simpleName} ${e.message}")
                // onError fires for each provider that fails this way, even when a later provider
                // then succeeds.
                onError?.invoke(e.message ?: e.toString())
            }
        }
        return false
    }

    private fun stopLocationUpdates() {
        runCatching { locationManager.removeUpdates(locationListener) }
        stopNmea()
        activeProvider = null
    }

    // MARK: - GPS 제공자 청취

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Fixes that arrive after updates stop are dropped.
            if (isUpdating) handle(location)
        }
        // 제공자가 켜지거나 꺼지면 권한 상태를 다시 계산한다.
        override fun onProviderEnabled(provider: String) {
            RideLog.log(RideLog.Category.GPS, "위치 제공자 켜짐: $provider")
            refreshAuthorization()
        }
        override fun onProviderDisabled(provider: String) {
            RideLog.log(RideLog.Category.GPS, "위치 제공자 꺼짐: $provider")
            refreshAuthorization()
        }
        // 더 이상 쓰이지 않는 콜백이라 비워 둔다.
        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
    }

    private fun deliverLastKnown(provider: String) {
        val cached = runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull() ?: return
        // Posted rather than handled directly because the caller assigns isUpdating only after
        // requestLocationUpdates returns. The check then runs once that value is set, and drops
        // the cached fix if the provider changed in between.
        mainHandler.post { if (isUpdating && activeProvider == provider) handle(cached) }
    }

    // MARK: - 위치 업데이트 처리

    private fun handle(location: Location) {
        // 편각은 위치가 있어야 구할 수 있으므로 첫 fix 때 계산한다.
        if (!declinationKnown) updateDeclination(location)
        val sample = makeSample(location)
        if (RideLog.isEnabled) {
            val provider = location.provider
            // Locale.ROOT keeps a dot as the decimal separator in the log.
            val speedAcc = if (location.hasSpeedAccuracy()) "%.2fm/s".format(Locale.ROOT, location.speedAccuracyMetersPerSecond) else "-"
            val altitude = sample.altitude
            val altStr = if (altitude.isFinite()) "%.1fm".format(Locale.ROOT, sample.altitude) else "-"
            val geoid = geoidOffset?.let { "%.1fm".format(Locale.ROOT, it) } ?: "-"
            RideLog.write(
                RideLog.Category.GPS,
                "수신 provider=$provider 속도오차=$speedAcc 고도=$altStr" +
                    " 지오이드=$geoid",
            )
        }
        onSample?.invoke(sample)
    }

    private fun makeSample(location: Location): LocationSample {
        // The age of the fix, in seconds, from the monotonic clock, floored at 0. A fix 1.5 s old
        // gets a timestamp of the current wall time minus 1.5 s.
        val fixAge = ((SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1e9)
            .coerceAtLeast(0.0)
        return LocationSample(
            System.currentTimeMillis() / 1000.0 - fixAge,
            location.latitude,
            location.longitude,
            mslAltitude(location),
            if (location.hasSpeed()) location.speed.toDouble() else -1.0,
            if (location.hasAccuracy()) location.accuracy.toDouble() else -1.0,
            if (location.hasBearing()) location.bearing.toDouble() else -1.0,
        )
    }

    /** 타원체 고도에서 빼는 지오이드 높이. NMEA 또는 시스템 지오이드 표에서 한 번 구한다. */
    private var geoidOffset: Double? = null

    private var geoidFailures = 0
    private var geoidJobRunning = false
    private var lastGeoidAttempt = 0L
    private var geoidGaveUpLogged = false
    private var updatesStartedAt = 0L

    /** 해발 고도. 위치에 해발 고도가 있으면 그것을, 지오이드 높이를 알면 타원체 고도에서 뺀 값을 쓴다. API 34 이상에서는 지오이드 표를 백그라운드로 조회하는 동안 NaN 을 돌려준다. 그 밖에는 NMEA 를 잠시 기다린 뒤 타원체 고도를 그대로 쓴다. */
    private fun mslAltitude(location: Location): Double {
        // Without an altitude, the sample altitude is NaN.
        if (!location.hasAltitude()) return Double.NaN
        if (LocationCompat.hasMslAltitude(location)) return LocationCompat.getMslAltitudeMeters(location)
        geoidOffset?.let { return location.altitude - it }
        val now = SystemClock.elapsedRealtime()
        // While fewer than 3 lookups have failed, this returns NaN even when no job is started
        // because the 60 s retry gap has not passed. Only after 3 failures does it fall through to
        // the NMEA wait and the ellipsoid altitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && geoidFailures < MAX_GEOID_FAILURES) {
            if (!geoidJobRunning && (lastGeoidAttempt == 0L || now - lastGeoidAttempt >= GEOID_RETRY_MS)) {
                geoidJobRunning = true
                lastGeoidAttempt = now
                val copy = Location(location) // AltitudeConverter 는 입력을 변경한다.
                scope.launch {
                    val offset =
                        withContext(Dispatchers.IO) {
                            try {
                                AltitudeConverter().addMslAltitudeToLocation(appContext, copy)
                                // The offset is ellipsoid minus MSL altitude, for example 100 m -
                                // 75 m = 25 m. Later fixes at 100 m then give 100 - 25 = 75 m
                                // without a new lookup.
                                if (copy.hasMslAltitude()) copy.altitude - copy.mslAltitudeMeters else null
                            } catch (e: Exception) {
                                RideLog.log(RideLog.Category.GPS, "지오이드 높이 계산 실패: ${e.message}")
                                null
                            }
                        }
                    geoidJobRunning = false
                    if (offset != null && offset.isFinite()) {
                        // NMEA may have set the offset while the lookup ran. The first value found
                        // is kept.
                        if (geoidOffset == null) setGeoidOffset(offset, "시스템 지오이드 표")
                    } else {
                        // Failures count only when no finite offset came back, including a caught
                        // exception.
                        geoidFailures++
                    }
                }
            }
            return Double.NaN
        }
        // NMEA 를 듣는 중이면 수신 시작 후 잠시 지오이드 값을 기다린다.
        if (nmeaRegistered && now - updatesStartedAt < GEOID_WAIT_MS) return Double.NaN
        if (!geoidGaveUpLogged) {
            geoidGaveUpLogged = true
            RideLog.log(RideLog.Category.GPS, "지오이드 높이를 구하지 못해 타원체 고도를 그대로 사용")
        }
        return location.altitude
    }

    private fun setGeoidOffset(offset: Double, source: String) {
        geoidOffset = offset
        RideLog.log(RideLog.Category.GPS, "지오이드 높이 %.1fm (%s, 타원체 고도에서 뺀다)".format(Locale.ROOT, offset, source))
        // Once an offset is known, NMEA is no longer needed. The listener also ignores messages
        // from then on.
        stopNmea()
    }

    /** NMEA GGA 에서 지오이드 분리값을 읽어 지오이드 높이로 쓴다. */
    private val nmeaListener = OnNmeaMessageListener { message, _ ->
        if (geoidOffset == null) {
            Nmea.geoidSeparation(message)?.let { setGeoidOffset(it, "NMEA") }
        }
    }

    private fun startNmea() {
        // This never registers twice, and never registers once the geoid offset is known.
        if (nmeaRegistered || geoidOffset != null) return
        synchronized(nmeaListener) { nmeaRegistered = try {
            locationManager.addNmeaListener(nmeaListener, mainHandler)
        } catch (e: Exception) {
            RideLog.log(RideLog.Category.GPS, "NMEA 수신 시작 실패: ${e.javaClass.simpleName} ${e.message}")
            false
        } }
    }

    private fun stopNmea() {
        if (!nmeaRegistered) return
        // The flag is cleared before the removal thread runs, so a later startNmea can register
        // again; the thread then leaves that new registration in place.
        nmeaRegistered = false
        // 해제는 별도 스레드에서 한다.
        Thread({ synchronized(nmeaListener) { if (!nmeaRegistered) runCatching { locationManager.removeNmeaListener(nmeaListener) } } }, "nmea-stop").start()
    }

    private companion object {
        const val GEOID_WAIT_MS = 10_000L // 수신 시작 후 NMEA 지오이드 값을 기다리는 시간
        const val GEOID_RETRY_MS = 60_000L // 지오이드 표 조회 재시도 간격
        const val MAX_GEOID_FAILURES = 3 // 지오이드 표 조회를 포기하는 실패 횟수
        const val RETRY_DELAY_MS = 5_000L // 위치 수신 재시도 간격
        const val UPDATE_INTERVAL_MS = 1_000L // 위치 업데이트 간격
    }

    private fun hasFinePermission(): Boolean =
        ContextCompat.checkSelfPermission(
            appContext,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

    private fun currentAuthorization(): LocationAuthorization {
        val fine = hasFinePermission()
        val coarse =
            ContextCompat.checkSelfPermission(
                appContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
        if (!fine && !coarse) {
            return if (permissionDeniedPermanently) LocationAuthorization.DENIED
            else LocationAuthorization.NOT_DETERMINED
        }
        // Any granted location permission clears the permanent-denial flag.
        permissionDeniedPermanently = false
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            return LocationAuthorization.LOCATION_OFF
        }
        // 정밀 권한이 있는데 GPS 제공자가 꺼져 있으면 위치가 꺼진 것으로 본다. (조회에 실패하면 켜진 것으로 본다.)
        if (fine && hasGpsProvider && runCatching {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            }.getOrDefault(true).not()
        ) {
            return LocationAuthorization.LOCATION_OFF
        }
        // Coarse permission alone gives REDUCED_ACCURACY.
        return if (fine) LocationAuthorization.AUTHORIZED else LocationAuthorization.REDUCED_ACCURACY
    }

    // MARK: - 나침판

    private var headingFilter = 5.0 // 이 각도(도) 이상 바뀌어야 방향을 알린다.

    private val rotationMatrix = FloatArray(9)
    private val remappedMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    private val headingListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            if (!isUpdating) return
            // 정확도가 UNRELIABLE 이면 무시한다.
            if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) return
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            // Falls back to ROTATION_0 when the default display is unavailable.
            val rotation = displayManager.getDisplay(Display.DEFAULT_DISPLAY)?.rotation
                ?: Surface.ROTATION_0
            // 화면 회전에 맞춰 축을 다시 잡는다.
            val (axisX, axisY) = when (rotation) {
                Surface.ROTATION_90 -> SensorManager.AXIS_Y to SensorManager.AXIS_MINUS_X
                Surface.ROTATION_180 -> SensorManager.AXIS_MINUS_X to SensorManager.AXIS_MINUS_Y
                Surface.ROTATION_270 -> SensorManager.AXIS_MINUS_Y to SensorManager.AXIS_X
                else -> SensorManager.AXIS_X to SensorManager.AXIS_Y
            }
            // If remapping fails, the reading is skipped.
            if (!SensorManager.remapCoordinateSystem(rotationMatrix, axisX, axisY, remappedMatrix)) return
            SensorManager.getOrientation(remappedMatrix, orientation)
            val heading = Math.toDegrees(orientation[0].toDouble())
            if (heading.isNaN() || heading.isInfinite()) return
            // 진북 기준(= 자북 + 편각)으로 변환한 뒤 0~360으로 감싼다.
            val trueHeading = heading + declination
            // Kotlin % keeps the sign of the dividend, so the first % can leave a negative value
            // and the second pass brings it into 0..360. Example: -178 % 360 = -178, then +360 =
            // 182, then % 360 = 182.
            val wrapped = ((trueHeading % 360.0) + 360.0) % 360.0
            // 화면 회전이 바뀌면 필터 없이 바로 알린다.
            val rotated = rotation != lastDisplayRotation
            lastDisplayRotation = rotation
            val last = lastReportedHeading
            if (!rotated && last != null) {
                // Shortest angular distance between the new and last reported heading, in 0..180.
                // Adding 540 keeps the left side positive before the modulo. Example: last 358,
                // new 2 gives ((2 - 358 + 540) % 360) - 180 = 4, which is below the 5 degree
                // filter, so nothing is reported.
                val diff = Math.abs(((wrapped - last + 540) % 360) - 180)
                if (diff < headingFilter) return
            }
            lastReportedHeading = wrapped
            onHeading?.invoke(wrapped)
        }
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            // At or below LOW covers both UNRELIABLE and LOW. The log is written only when this
            // state flips.
            val low = accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW
            if (low != headingAccuracyLow) {
                headingAccuracyLow = low
                RideLog.log(RideLog.Category.GPS, "나침판 정확도=$accuracy" + if (low) " (보정 필요)" else "")
            }
        }
    }
    private var headingAccuracyLow = false

    /** 회전 벡터 센서로 방향 수신을 시작한다. */
    private fun startHeading() {
        val sensor = rotationSensor ?: run {
            RideLog.log(RideLog.Category.GPS, "나침판(회전 벡터) 센서 없음")
            return
        }
        // Cleared so the first reading after each start is reported without filtering.
        lastReportedHeading = null
        lastDisplayRotation = -1
        val delay = if (powerSaving) SensorManager.SENSOR_DELAY_NORMAL else SensorManager.SENSOR_DELAY_UI
        sensorManager.registerListener(headingListener, sensor, delay, mainHandler)
        RideLog.log(RideLog.Category.GPS, "나침판 수신 시작 센서=${sensor.name} 알림 간격=${headingFilter.toInt()}도")
    }

    private fun stopHeading() {
        // Nothing was registered when the device has no rotation sensor.
        rotationSensor ?: return
        sensorManager.unregisterListener(headingListener)
    }

    // MARK: - 자기 편각

    /** 자북 방향에 더해 진북 방향을 만드는 편각(도). */
    private var declination: Double = 0.0
    private var declinationKnown = false

    /** 현재 위치에서 GeomagneticField 로 편각을 구한다. */
    private fun updateDeclination(location: Location) {
        val field = GeomagneticField(
            location.latitude.toFloat(),
            location.longitude.toFloat(),
            if (location.hasAltitude()) location.altitude.toFloat() else 0f,
            System.currentTimeMillis(),
        )
        declination = field.declination.toDouble()
        declinationKnown = true
        RideLog.log(RideLog.Category.GPS, "자기 편각 %.1f도 (진북 보정)".format(Locale.ROOT, declination))
    }
}
