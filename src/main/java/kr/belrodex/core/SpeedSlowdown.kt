/*
 * Decides which slowdown reasons apply and which speed limit results. activeReasons gathers rain
 * and night reasons only when overspeed warnings are on; effectiveLimitKmh returns no limit when
 * they are off, the configured limit when no reason applies, and one 80% reduction rounded in the
 * display unit when one or both apply.
 */
package kr.belrodex.core

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/** 비·야간 과속 감소 정책. */
object SpeedSlowdown {
    const val factor: Double = 0.80
    const val percent: Int = 20

    fun activeReasons(
        overspeedEnabled: Boolean,
        rainSlowdownEnabled: Boolean,
        isRaining: Boolean,
        nightSlowdownEnabled: Boolean,
        isNight: Boolean,
    ): Set<SlowdownReason> {
        if (!overspeedEnabled) return emptySet()
        val reasons = mutableSetOf<SlowdownReason>()
        if (rainSlowdownEnabled && isRaining) reasons += SlowdownReason.RAIN
        if (nightSlowdownEnabled && isNight) reasons += SlowdownReason.NIGHT
        return reasons
    }

    /**
     * Returns reasons in enum declaration order, RAIN before NIGHT, whatever the set's own order.
     */
    fun ordered(reasons: Set<SlowdownReason>): List<SlowdownReason> =
        SlowdownReason.entries.filter(reasons::contains)

    /**
     * 선택 단위로 환산한 한계값의 80%를 정수로 반올림한다.
     * 예: 50 km/h → 40 km/h, 마일 31 mph → 25 mph.
     */
    fun reducedLimitKmh(configuredLimitKmh: Double, kmhPerDisplayUnit: Double = 1.0): Double {
        // A zero, negative or non-finite factor falls back to 1, treating the limit as km/h.
        val unit = if (kmhPerDisplayUnit.isFinite() && kmhPerDisplayUnit > 0) kmhPerDisplayUnit else 1.0
        if (configuredLimitKmh.isInfinite() || configuredLimitKmh.isNaN()) return configuredLimitKmh
        val displayLimit = configuredLimitKmh / unit
        // Rounds half up in the display unit with a floor of 1 unit; e.g. 31 mph × 0.8 = 24.8,
        // plus 0.5 floors to 25.
        val reducedDisplay = max(1.0, floor(displayLimit * factor + 0.5))
        // Capping at the configured limit means the reduction never raises it; a 0.5 km/h limit
        // rounds to 0, is lifted to 1, then capped back to 0.5.
        return min(configuredLimitKmh, reducedDisplay * unit)
    }

    fun effectiveLimitKmh(
        configuredLimitKmh: Double,
        overspeedEnabled: Boolean,
        reasons: Set<SlowdownReason>,
        kmhPerDisplayUnit: Double = 1.0,
    ): Double? {
        if (!overspeedEnabled) return null
        return if (reasons.isEmpty()) configuredLimitKmh
        else reducedLimitKmh(configuredLimitKmh, kmhPerDisplayUnit)
    }
}
