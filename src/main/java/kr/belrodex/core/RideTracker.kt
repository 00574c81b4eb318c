/*
 * Turns a stream of location fixes into ride statistics: ingest filters each sample, moves an
 * anchor fix only when the position has changed beyond noise, and produces a segment distance, a
 * segment time and a raw speed that feed a smoothed current speed and a max-speed candidate.
 * Sensor processing runs in every state, but distance, moving time and max speed build up only
 * while RUNNING, and only for segments whose anchor was set during the current running stretch.
 * start, pause, resume and reset drive the state, and snapshot combines the totals with elapsed
 * running time. Timestamps are seconds and speeds metres per second, converted to km/h only in
 * snapshot.
 */
package kr.belrodex.core

import kotlin.math.max
import kotlin.math.min

class RideTracker {

    /**
     * Only the lifecycle methods change the state: start acts only from IDLE, pause only from
     * RUNNING and resume only from PAUSED, and any other call is ignored.
     */
    var state: RideState = RideState.IDLE
        private set

    var startDate: Double? = null
        private set

    var lastAcceptedSample: LocationSample? = null
        private set

    /**
     * Start time of the current running stretch, null while paused or idle; it is used both for
     * elapsed time and to decide which samples belong to the ride.
     */
    private var runningSince: Double? = null
    /**
     * Elapsed seconds from finished running stretches; snapshot adds the open stretch on top.
     */
    private var accumulatedElapsed: Double = 0.0
    private var distance: Double = 0.0
    private var movingTime: Double = 0.0
    private var maxSpeed: Double = 0.0
    private var smoothedSpeed: Double = 0.0
    private var previousRawSpeed: Double? = null
    /**
     * Fix from which movement is measured; it moves only when a new fix is far enough away,
     * reports a stationary speed, or a stop has lasted long enough, so GPS jitter around one spot
     * adds no distance.
     */
    private var anchor: LocationSample? = null
    /**
     * Highest reported GPS speed since the anchor was set, used to cap how far one segment may
     * claim to have gone.
     */
    private var peakSpeedSinceAnchor: Double = 0.0
    /**
     * True only if the anchor was set during the current running stretch; a segment adds to the
     * ride only when it is, so a segment that began before a start or pause never counts.
     */
    private var anchorCountsForRide = false
    private var consecutiveJumpRejections: Int = 0
    private var routeStorage: MutableList<LocationSample> = ArrayList()

    /**
     * clearRide replaces the backing list instead of emptying it, so a list obtained before a
     * reset keeps its old samples.
     */
    val route: List<LocationSample>
        get() = routeStorage

    // 생명주기

    fun start(at: Double) {
        if (state != RideState.IDLE) return
        clearRide()
        state = RideState.RUNNING
        startDate = at
        runningSince = at
    }

    fun pause(at: Double) {
        if (state != RideState.RUNNING) return
        val since = runningSince
        // Example: running since 100 and pausing at 160 adds 60 seconds; max stops an earlier
        // pause time from subtracting.
        if (since != null) accumulatedElapsed += max(0.0, at - since)
        runningSince = null
        // Cleared so the first segment after resume, whose anchor predates the pause, adds no
        // distance or moving time.
        anchorCountsForRide = false
        state = RideState.PAUSED
    }

    fun resume(at: Double) {
        if (state != RideState.PAUSED) return
        runningSince = at
        anchorCountsForRide = false
        state = RideState.RUNNING
    }

    fun reset() {
        clearRide()
        state = RideState.IDLE
    }

    /**
     * Resets only ride totals; the anchor, smoothed speed, previous raw speed and last accepted
     * sample stay as they are, so ingest carries on from its current anchor after a start or
     * reset.
     */
    private fun clearRide() {
        startDate = null
        runningSince = null
        routeStorage = ArrayList()
        distance = 0.0
        movingTime = 0.0
        maxSpeed = 0.0
        accumulatedElapsed = 0.0
        anchorCountsForRide = false
    }

    // 센서 수집 — 주행 상태와 무관하게 항상 처리된다

    fun ingest(sample: LocationSample) {
        if (!sample.latitude.isFinite() || !sample.longitude.isFinite()) return
        if (!sample.horizontalAccuracy.isFinite() || sample.horizontalAccuracy < 0) return
        // Fixes with an accuracy radius over 50 m or a reported speed above the plausible limit
        // are dropped before any state changes.
        if (sample.horizontalAccuracy > maxHorizontalAccuracy) return
        if (sample.speed.isFinite() && sample.speed > maxPlausibleSpeed) return

        // A NaN or negative speed means the device gave none, and the sample takes the
        // derived-speed branches below.
        val hasGpsSpeed = sample.speed.isFinite() && sample.speed >= 0

        // 첫 유효 샘플은 기준점만 잡고 한 주기를 기다린다
        var gapSinceLastFix = Double.POSITIVE_INFINITY
        val last = lastAcceptedSample
        if (last != null) {
            val dt = sample.timestamp - last.timestamp
            // The negated comparison also drops equal timestamps and a NaN difference.
            if (!(dt > 0)) return // 순서가 틀어진 샘플은 무시한다
            gapSinceLastFix = dt
            // Example: 30 m in 1 s is 30 m/s, above the limit; the first two such jumps in a row
            // are discarded, and the third is accepted with the anchor cleared so tracking
            // restarts at the new position.
            if (Geo.haversineMeters(last, sample) / dt > maxPlausibleSpeed) {
                // 한두 번 튀는 정도는 노이즈로 버리지만, 계속 거절되면 실제 재출발이다.
                consecutiveJumpRejections += 1
                if (consecutiveJumpRejections < jumpRejectionsBeforeReanchor) return
                anchor = null
            }
        }
        // Any accepted sample resets the counter, so only consecutive jumps lead to re-anchoring.
        consecutiveJumpRejections = 0

        lastAcceptedSample = sample
        // Route points are recorded only while running, from the current stretch start on.
        if (belongsToCurrentStretch(sample)) routeStorage.add(sample)

        var rawSpeed: Double? = null
        var segmentDistance = 0.0
        var segmentTime = 0.0
        var segmentCountsForRide = false

        if (hasGpsSpeed) {
            peakSpeedSinceAnchor = max(peakSpeedSinceAnchor, sample.speed)
        }

        val from = anchor
        if (from != null) {
            // 기준점에서 노이즈 반경 이상 떨어진 샘플만 이동 구간으로 적분한다.
            val metres = Geo.haversineMeters(from, sample)
            val dt = sample.timestamp - from.timestamp
            val implied = if (dt > 0) metres / dt else 0.0

            if (hasGpsSpeed) {
                rawSpeed = sample.speed
                // Example: 10 m accuracy gives max(3, 5) = 5 m, while 4 m accuracy falls back to
                // the 3 m floor.
                val noiseRadius = max(minimumNoiseRadius, sample.horizontalAccuracy * noiseRadiusAccuracyFraction)
                val deviceSpeedIsStationary = sample.speed < movingSpeedThreshold
                val sampledFarEnough = metres >= noiseRadius

                if (deviceSpeedIsStationary) {
                    // 정지 속도가 보고되면 거리를 적분하지 않고 기준점만 옮긴다.
                    setAnchor(sample)
                } else if (sampledFarEnough) {
                    // A displacement beyond the noise radius counts as movement only if its
                    // average speed since the anchor reaches 0.3 m/s; either way the anchor moves.
                    val movingFarEnough = implied >= movingSpeedThreshold
                    // Example: a peak of 5 m/s over 2 s caps the segment at 5 × 1.5 × 2 = 15 m
                    // even if the fixes lie 25 m apart.
                    if (movingFarEnough) {
                        // 구간 거리는 기준점 이후 최고 GPS 속도에 허용 배수를 곱한 값으로 제한한다.
                        segmentDistance = min(metres, peakSpeedSinceAnchor * speedDistanceAllowance * dt)
                        segmentTime = dt
                        segmentCountsForRide = anchorCountsForRide
                    }
                    setAnchor(sample)
                } else if (dt >= derivedStopInterval && implied < movingSpeedThreshold) {
                    setAnchor(sample)
                }
            } else if (sample.horizontalAccuracy > derivedModeMaxAccuracy) {
                // 파생 주행은 정확한 수신 상태에서만 허용한다.
                // 저오차 샘플이 돌아올 때까지 기준점을 고정한다.
                if (dt >= derivedStopInterval) rawSpeed = 0.0
            } else if (metres >= max(sample.horizontalAccuracy, minimumNoiseRadius)) {
                // In derived mode the fix must move beyond its own accuracy radius, at least 3 m,
                // before the position-derived speed is used.
                rawSpeed = implied
                if (implied >= movingSpeedThreshold) {
                    segmentDistance = metres
                    segmentTime = dt
                    segmentCountsForRide = anchorCountsForRide
                }
                setAnchor(sample)
            } else if (dt >= derivedStopInterval) {
                // A derived-mode fix still inside the radius after 3 s or more reports a stop and
                // re-anchors.
                rawSpeed = 0.0
                setAnchor(sample)
            }
        } else {
            // With no anchor (first fix, or after a jump re-anchor) no segment is measured; the
            // reported speed, or zero, seeds the speed state.
            rawSpeed = if (hasGpsSpeed) sample.speed else 0.0
            setAnchor(sample)
        }

        // 정지 후 재출발이거나 공백이 길면 평활 없이 새 속도를 그대로 쓴다.
        if (rawSpeed != null) {
            // Example: smoothed 4 m/s and raw 6 m/s give 4 + 0.6 × 2 = 5.2; raw speeds below 0.3
            // m/s snap to zero, and a start from zero or a gap over 5 s takes the raw value
            // directly.
            if (rawSpeed < movingSpeedThreshold) {
                smoothedSpeed = 0.0
            } else if (smoothedSpeed <= 0 || gapSinceLastFix > staleFixInterval) {
                smoothedSpeed = rawSpeed
            } else {
                smoothedSpeed += speedSmoothingFactor * (rawSpeed - smoothedSpeed)
            }
        }

        // Smoothing and the max candidate are updated before the running check below, so current
        // speed stays live while paused or idle.
        var maxCandidate: Double? = null
        // After a gap over 5 s the previous speed is forgotten, so the max-speed pair never spans
        // a gap.
        if (gapSinceLastFix > staleFixInterval) {
            previousRawSpeed = null
        }
        if (rawSpeed != null) {
            // Example: raw speeds of 8 then 12 m/s give a candidate of 8, so one spiked reading
            // cannot set the max speed.
            val previous = previousRawSpeed
            // 최고 속도 후보는 끊기지 않은 연속 두 샘플 속도 중 작은 값이다.
            if (previous != null) maxCandidate = min(rawSpeed, previous)
            previousRawSpeed = rawSpeed
        }

        // 주행 중일 때만 거리, 이동 시간, 최고 속도를 누적한다.
        if (state != RideState.RUNNING) return
        if (segmentCountsForRide) {
            distance += segmentDistance
            movingTime += segmentTime
        }
        if (maxCandidate != null && maxCandidate >= movingSpeedThreshold) {
            maxSpeed = max(maxSpeed, maxCandidate)
        }
    }

    private fun setAnchor(sample: LocationSample) {
        anchor = sample
        // The peak restarts from this fix's own speed, or zero without one, and ingest raises it
        // with each later reported speed before measuring.
        peakSpeedSinceAnchor = if (sample.speed.isFinite()) max(0.0, sample.speed) else 0.0
        // Evaluated once when anchoring; pause and resume clear it rather than re-evaluate it.
        anchorCountsForRide = belongsToCurrentStretch(sample)
    }

    private fun belongsToCurrentStretch(sample: LocationSample): Boolean {
        val since = runningSince
        // 주행 중이고 현재 주행 구간 시작 이후의 샘플만 현재 주행에 속한다.
        return state == RideState.RUNNING && since != null && sample.timestamp >= since
    }

    // 스냅샷

    fun snapshot(at: Double): RideSnapshot {
        // Elapsed is running time including stops, unlike movingTime, which sums only moving
        // segments.
        var elapsed = accumulatedElapsed
        val since = runningSince
        if (state == RideState.RUNNING && since != null) {
            elapsed += max(0.0, at - since)
        }
        // Current speed reads zero once the last accepted fix is more than 5 s older than the
        // snapshot time.
        val fresh = lastAcceptedSample != null &&
            at - lastAcceptedSample!!.timestamp <= staleFixInterval
        val speedKmh = if (fresh) max(0.0, smoothedSpeed) * 3.6 else 0.0
        val moving = max(0.0, movingTime)
        // Needs at least 1 s of moving time; e.g. 1000 m over 200 s is 5 m/s, shown as 18 km/h.
        val average = if (moving >= minimumMovingTimeForAverage) {
            distance / moving
        } else 0.0
        return RideSnapshot(
            state = state,
            currentSpeedKmh = speedKmh,
            distanceMeters = distance,
            movingTime = moving,
            elapsedTime = elapsed,
            averageSpeedKmh = average * 3.6,
            // 최고 속도는 평균 속도보다 낮게 표시하지 않는다.
            maxSpeedKmh = max(maxSpeed, average) * 3.6
        )
    }

    companion object {
        /**
         * Speeds are m/s, distances metres and intervals seconds; 0.3 m/s is about 1.1 km/h.
         */
        const val movingSpeedThreshold: Double = 0.3
        const val maxHorizontalAccuracy: Double = 50.0
        const val speedSmoothingFactor: Double = 0.6
        // 약 100 km/h (m/s)
        const val maxPlausibleSpeed: Double = 27.77777777777778
        const val jumpRejectionsBeforeReanchor: Int = 3
        const val staleFixInterval: Double = 5.0
        const val minimumNoiseRadius: Double = 3.0
        const val noiseRadiusAccuracyFraction: Double = 0.5
        const val derivedStopInterval: Double = 3.0
        // 보고 속도가 없는 샘플로 속도를 파생할 때 허용하는 최대 위치 오차 (m)
        const val derivedModeMaxAccuracy: Double = 10.0
        const val speedDistanceAllowance: Double = 1.5
        const val minimumMovingTimeForAverage: Double = 1.0
    }
}
