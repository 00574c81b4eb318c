/*
 * Reads the gravity and linear-acceleration sensors and turns them into MotionSample callbacks in
 * g units. start registers both sensors on a main-looper handler. Gravity events only update
 * latestGravity, while each linear-acceleration event is paired with the latest gravity and
 * emitted through onSample. setPowerSaving re-registers at the new period only while running, and
 * stop unregisters. isRunning keeps repeated start or stop calls from acting twice and drops
 * events that arrive after stop.
 */
package kr.belrodex.speedometer.session

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper

import kr.belrodex.core.MotionSample
import kr.belrodex.core.Vec3
import kr.belrodex.core.InertialSpeedEstimator

/**
 * 움직임 센서 수신.
 *
 *  - 25 Hz (기본), 저전력 시 5 Hz
 *  - 중력이 보정된 사용자 가속도(LINEAR_ACCELERATION)
 *  - 중력 방향(GRAVITY 센서)
 *
 * 두 센서가 모두 있어야 동작하며, 없으면 로그만 남기고 시작하지 않는다.
 */
class MotionService(context: Context) : SensorEventListener {

    private val sensorManager =
        context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val linearSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
    private val gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
    private val usesFusion = linearSensor != null && gravitySensor != null
    /**
     * Sensor callbacks arrive on the main thread through this handler, so the mutable fields are
     * updated from that thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var isRunning = false
    /**
     * start resets this to null so a new run never pairs samples with gravity from an earlier run.
     */
    private var latestGravity: Vec3? = null

    var onSample: ((MotionSample) -> Unit)? = null

    private companion object {
        const val NORMAL_FREQUENCY = 25.0
        const val SAVING_FREQUENCY = 5.0
    }

    fun isAvailable(): Boolean = usesFusion

    /**
     * The frequency survives stop, so start registers at whichever rate was last set.
     */
    private var frequency = NORMAL_FREQUENCY

    fun start() {
        if (isRunning) return
        if (!isAvailable()) {
            RideLog.log(RideLog.Category.MOTION, "움직임 센서를 쓸 수 없음 (중력·선형 가속도 센서가 없는 기기)")
            return
        }
        isRunning = true
        latestGravity = null
        sampleCount = 0L
        register()
        RideLog.log(RideLog.Category.MOTION, "움직임 센서 수신 시작 (${frequency.toInt()} Hz, 중력+선형가속도 융합 센서)")
    }

    /** 저전력 모드 전환: 켜면 5Hz, 끄면 25Hz. */
    fun setPowerSaving(on: Boolean) {
        val target = if (on) SAVING_FREQUENCY else NORMAL_FREQUENCY
        if (target == frequency) return
        frequency = target
        if (isRunning) {
            sensorManager.unregisterListener(this)
            register()
            RideLog.log(RideLog.Category.MOTION, "움직임 센서 주기 변경 (${frequency.toInt()} Hz)")
        }
    }

    fun stop() {
        if (!isRunning) return
        isRunning = false
        sensorManager.unregisterListener(this)
        RideLog.log(RideLog.Category.MOTION, "움직임 센서 수신 중지 (받은 값 ${sampleCount}개)")
    }

    private fun register() {
        // For example, 25 Hz gives 40000 µs and 5 Hz gives 200000 µs.
        val periodUs = (1_000_000 / frequency).toInt()
        // 두 센서 모두 등록을 시도한 뒤 결과를 확인한다
        val gravityOk = sensorManager.registerListener(this, gravitySensor, periodUs, handler)
        // Both registrations are attempted even if the first fails. A failure is only logged, and
        // isRunning stays true.
        val linearOk = sensorManager.registerListener(this, linearSensor, periodUs, handler)
        if (!(gravityOk && linearOk)) RideLog.log(RideLog.Category.MOTION, "센서 오류: 센서 등록 실패")
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Drops events already queued before unregisterListener took effect.
        if (!isRunning) return
        val ax = event.values[0].toDouble()
        val ay = event.values[1].toDouble()
        val az = event.values[2].toDouble()
        if (ax.isInfinite() || ax.isNaN() || ay.isInfinite() || ay.isNaN() || az.isInfinite() || az.isNaN()) return

        // 표준 중력가속도(m/s²)로 나눠 g 단위로 바꾼다
        val g = InertialSpeedEstimator.standardGravity
        when (event.sensor.type) {
            // Flipping the sign makes a device lying flat give roughly (0, 0, -1) g.
            Sensor.TYPE_GRAVITY -> latestGravity = Vec3(-ax / g, -ay / g, -az / g)
            Sensor.TYPE_LINEAR_ACCELERATION -> {
                val gravity = latestGravity ?: return // 중력 샘플이 올 때까지 대기
                emit(userAcceleration = Vec3(ax / g, ay / g, az / g), gravity = gravity)
            }
        }
    }

    private var sampleCount = 0L

    private fun emit(userAcceleration: Vec3, gravity: Vec3) {
        // The count is shown in the stop log and reset by start. The sample time is wall-clock
        // seconds, not the event timestamp.
        sampleCount++
        onSample?.invoke(MotionSample(
            time = System.currentTimeMillis() / 1000.0,
            userAcceleration = userAcceleration,
            gravity = gravity
        ))
    }

    /**
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
