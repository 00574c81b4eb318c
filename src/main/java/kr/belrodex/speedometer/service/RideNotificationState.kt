/*
 * Carries one snapshot of ride values for building a ride notification, with the display unit
 * derived from the imperial flag.
 */
package kr.belrodex.speedometer.service

import kr.belrodex.core.RideUnit

/**
 * 주행 알림을 만들 때 한 번에 넘겨주는 주행 상태 조각.
 */
data class RideNotificationState(
    val isPaused: Boolean,
    val isImperial: Boolean = false,
    val speedKmh: Double?,
    val isSpeedEstimated: Boolean,
    val distanceMeters: Double,
    val averageSpeedKmh: Double,
    val maxSpeedKmh: Double,
    val elapsedSeconds: Double,
    val timerStart: Double,
    val languageCode: String? = null,
) {
    /**
     * Recomputed on each read, so it follows isImperial; the default false gives METRIC.
     */
    val unit: RideUnit
        get() = if (isImperial) RideUnit.IMPERIAL else RideUnit.METRIC
}
