package kr.belrodex.speedometer.session

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper

/**
 * 기압계 수신기.
 *
 * `TYPE_PRESSURE`(기압계) 센서 값을 `getAltitude`에 기준 기압 1013.25 hPa를 넣어
 * 고도(m)로 환산한 뒤, 그 값을 **1초 단위로 평균**하고 지수이동평균을 거쳐
 * 시작 후 첫 값과의 **차이값(상대 고도)** 으로 `onAltitude`에 내보냅니다.
 */
class AltimeterService(context: Context) : SensorEventListener {
    /** 시작 후 첫 평균값 대비 상대 고도(m)를 받는 콜백. */
    var onAltitude: ((Double) -> Unit)? = null

    private val sensorManager: SensorManager =
        context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    // null이면 이 기기에 기압계 하드웨어가 없다는 뜻 — 그냥 그 지표 없이 굴러갑니다.
    private val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)

    /** 현재 기기에서 기압계를 사용할 수 있는지. */
    val isAvailable: Boolean
        get() = sensor != null

    private var isRunning = false

    /** 지수이동평균을 거친 마지막 1초 평균치(m). */
    private var smoothed: Double? = null

    /**
     * 시작 후 첫 평균값. 이후 나오는 모든 값은 이 값과의 차이(상대 고도)로 바뀝니다.
     */
    private var baseAltitude: Double? = null

    // 1초 평균을 내기 위한 구간 누적 상태입니다.
    private var windowStartNanos: Long = 0
    private var windowSum: Double = 0.0
    private var windowCount: Int = 0

    /**
     * 기압계 수신을 시작합니다. 기준 고도와 평균 상태는 새로 잡습니다.
     *
     * 기기에 기압계가 없으면 로그만 남기고 아무것도 하지 않으며(이때 [onAltitude]는
     * 불리지 않음), 등록에 실패하면 실행 상태를 되돌립니다.
     */
    fun start() {
        if (isRunning) return
        val sensor = this.sensor
        if (sensor == null) {
            RideLog.log(RideLog.Category.MOTION, "기압계를 쓸 수 없음 (에뮬레이터이거나 미지원 기기)")
            return
        }
        isRunning = true
        // Cleared on every start, so after a restart heights are measured from the new first
        // window, not the earlier session's.
        baseAltitude = null
        smoothed = null
        windowStartNanos = 0
        windowSum = 0.0
        windowCount = 0
        // 1초 평균은 `onSensorChanged` 안에서 직접 계산합니다.
        val registered = sensorManager.registerListener(
            this,
            sensor,
            SAMPLING_PERIOD_US,
            Handler(Looper.getMainLooper())
        )
        RideLog.log(RideLog.Category.MOTION, "기압계 수신 시작, 센서=${sensor.name} 등록=${if (registered) "성공" else "실패"}")
        // Only a failed registration rolls back here, and stop() then returns early without
        // unregistering.
        if (!registered) isRunning = false
    }

    /** 기압계 수신을 멈춥니다. */
    fun stop() {
        if (!isRunning) return
        isRunning = false
        sensorManager.unregisterListener(this)
        RideLog.log(RideLog.Category.MOTION, "기압계 수신 중지")
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    override fun onSensorChanged(event: SensorEvent) {
        // Drops events still queued on the main looper after stop().
        if (!isRunning) return

        val pressureHPa = event.values[0].toDouble()
        if (!pressureHPa.isFinite() || pressureHPa <= 0.0) return // 노이즈/비정상값 무시

        // 기준 기압 1013.25 hPa를 넣어 "이 기압이 해발 몇 m쯤이냐"로 환산합니다.
        // 이후 baseAltitude와의 차이만 내보냅니다.
        val altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressureHPa.toFloat()).toDouble()

        // A window starts at its first sample's timestamp and closes on the first sample at least
        // one second later; that closing sample is part of the average.
        if (windowCount == 0) windowStartNanos = event.timestamp
        windowSum += altitude
        windowCount += 1

        if (event.timestamp - windowStartNanos < WINDOW_NANOS) return // 아직 1초가 덜 됐으면 기다립니다.

        // 1초가 찼으면 그동안 모은 값의 평균을 내고, 다음 구간을 위해 누적 상태를
        // 비웁니다.
        var avg = windowSum / windowCount
        windowSum = 0.0
        windowCount = 0

        // 1초 평균치에 지수이동평균을 한 겹 더 거칩니다.
        // With SMOOTHING 0.5, a previous 10.0 and a new window average of 14.0 give 12.0. The
        // first window passes through unchanged.
        avg = smoothed?.let { it + SMOOTHING * (avg - it) } ?: avg
        smoothed = avg

        // The first smoothed value becomes the base, so the first callback always reports 0.0.
        val base = baseAltitude ?: avg.also { baseAltitude = it }
        onAltitude?.invoke(avg - base)
    }

    private companion object {
        /** 기압계 센서 샘플링 간격(마이크로초). */
        const val SAMPLING_PERIOD_US = 200_000 // 0.2초

        /** 원시 샘플을 모아 평균하는 창 길이(나노초). */
        const val WINDOW_NANOS = 1_000_000_000L // 1초

        /**
         * 지수이동평균(EMA) 계수 — `0...1`.
         *
         * 1에 가까울수록 새 값을 많이 반영하고, 0에 가까울수록 과거 값을 더 오래 유지합니다.
         */
        const val SMOOTHING = 0.5
    }
}
