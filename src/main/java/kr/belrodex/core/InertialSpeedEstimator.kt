/*
 * Estimates speed during a GPS outage by integrating horizontal acceleration along a learned
 * forward axis. While GPS is live, ingest sums horizontal acceleration, and each ingestGPSSpeed
 * call weights that mean by the GPS speed change to update the axis, then clears the sums. gpsLost
 * seeds speed from the last GPS value and switches ingest to integration. gpsRestored switches
 * back, and estimatedSpeed reports only within maxOutageDuration of the loss.
 */
package kr.belrodex.core

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * GPS 신호가 끊긴 터널·지하 구간에서 IMU 가속도를 전후 축(forward axis)에
 * 투영해 속도를 추정한다.
 *
 * 전후 축은 GPS가 살아 있는 동안 0.5~2.5초 간격으로 관찰한 GPS 속도 변화와
 * 가속도의 수평 성분을 곱해 누적 학습한다. 누적 벡터가 충분히 크기 전에는
 * 축을 정하지 않는다.
 */
class InertialSpeedEstimator {
    companion object {
        const val stationaryWindow = 1.5
        const val stationaryRMS = 0.12
        const val movingRMS = 0.3
        const val minimumStartSpeed = 0.5
        const val maxOutageDuration = 15.0
        const val axisConfidenceThreshold = 1.0
        const val learnMinAccel = 0.3
        const val accelDeadband = 0.15
        const val standardGravity = 9.80665
    }

    var forwardAxis: Vec3? = null
        private set
    var isStationary = false
        private set
    private var speed = 0.0
    private var outageStart = 0.0
    private var outageStartSpeed = 0.0
    private var lastSampleTime: Double? = null
    /**
     * Holds the last accepted GPS speed first and its time second.
     */
    private var previousGPS: Pair<Double, Double>? = null
    private var accumulator = Vec3.zero
    private var sumH = Vec3.zero
    private var sumCount = 0
    var isInOutage = false
        private set
    private val window = ArrayDeque<Pair<Double, Double>>()

    fun ingest(sample: MotionSample) {
        // Scaled by standard gravity, so an input of 1 becomes 9.80665.
        val a = sample.userAcceleration * standardGravity
        val g = sample.gravity.normalized
        // 수평 성분 계산: 가속도에서 중력 방향 성분을 제거하고 남은 성분
        val h = a - g * a.dot(g)
        updateStationary(accelMagnitudeSquared = a.dot(a), time = sample.time)

        if (isInOutage) {
            val last = lastSampleTime
            lastSampleTime = sample.time
            if (last == null) return
            val dt = sample.time - last
            // Samples closer than or equal to zero apart, or more than 0.5 apart, are not
            // integrated. lastSampleTime has already moved, so the next step is measured from this
            // sample.
            if (!(dt > 0 && dt <= 0.5)) return

            val axis = forwardAxis
            // Speed is pinned to 0 when stationary or when the outage began under 0.5. With no
            // learned axis, it stays at the starting value.
            if (isStationary || outageStartSpeed < minimumStartSpeed) {
                speed = 0.0
            } else if (axis != null) {
                var along = h.dot(axis)
                if (abs(along) < accelDeadband) along = 0.0
                // Caps speed at the larger of 130% of the start speed or start plus 3. A start of
                // 5 gives max(6.5, 8) = 8, and 20 gives max(26, 23) = 26.
                val limit = maxOf(outageStartSpeed * 1.3, outageStartSpeed + 3.0)
                speed = (speed + along * dt).coerceIn(0.0, limit)
            }
        } else {
            sumH += h
            sumCount += 1
        }
    }

    fun ingestGPSSpeed(metersPerSecond: Double, at: Double) {
        // The negated comparison also rejects NaN.
        if (isInOutage || !(metersPerSecond >= 0)) return
        val prev = previousGPS
        previousGPS = metersPerSecond to at
        if (prev != null) {
            val dt = at - prev.second
            // Learning needs fixes 0.5 to 2.5 apart and at least five motion samples between them.
            if (dt in 0.5..2.5 && sumCount >= 5) {
                val dvdt = (metersPerSecond - prev.first) / dt
                if (abs(dvdt) >= learnMinAccel) {
                    val meanH = sumH * (1.0 / sumCount)
                    // 속도 변화 방향과 같은 방향의 가속도 = 전진 방향 → 지수 가중 평균으로 학습
                    accumulator = accumulator * 0.98 + meanH * dvdt
                }
            }
        }
        // Recomputed on every accepted fix. It stays null until the accumulated vector reaches
        // length 1.0.
        forwardAxis = if (accumulator.length >= axisConfidenceThreshold) accumulator.normalized else null
        sumH = Vec3.zero
        sumCount = 0
    }

    fun gpsLost(lastSpeed: Double, at: Double) {
        isInOutage = true
        speed = maxOf(0.0, lastSpeed)
        outageStartSpeed = speed
        outageStart = at
        // The first motion sample after loss only records its time.
        lastSampleTime = null
    }

    fun gpsRestored() {
        isInOutage = false
        // Stops the first fix after restoration from being differenced against the pre-outage fix.
        previousGPS = null
        lastSampleTime = null
        sumH = Vec3.zero
        sumCount = 0
    }

    fun estimatedSpeed(at: Double): Double? {
        if (isInOutage && at - outageStart <= maxOutageDuration) return speed
        return null
    }

    fun reset() {
        forwardAxis = null
        speed = 0.0
        outageStart = 0.0
        outageStartSpeed = 0.0
        lastSampleTime = null
        previousGPS = null
        accumulator = Vec3.zero
        sumH = Vec3.zero
        sumCount = 0
        isInOutage = false
        isStationary = false
        window.clear()
    }

    /**
     * Keeps the last 1.5 of squared acceleration magnitudes and waits until they span at least
     * 1.2. RMS below 0.12 marks stationary and above 0.3 marks moving. Values in between keep the
     * previous state.
     */
    private fun updateStationary(accelMagnitudeSquared: Double, time: Double) {
        window.addLast(time to accelMagnitudeSquared)
        while (window.isNotEmpty() && time - window.first().first > stationaryWindow) {
            window.removeFirst()
        }
        val first = window.firstOrNull() ?: return
        if (!(time - first.first >= stationaryWindow * 0.8)) return

        val mean = window.sumOf { it.second } / window.size.toDouble()
        val rms = sqrt(mean)
        if (rms < stationaryRMS) {
            isStationary = true
        } else if (rms > movingRMS) {
            isStationary = false
        }
    }
}
