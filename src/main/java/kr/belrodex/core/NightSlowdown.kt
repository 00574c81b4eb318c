package kr.belrodex.core

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Day/night decision for night slowdown; any input that cannot be evaluated counts as day.
 */
object NightSlowdown {
    /** 태양 고도(도)가 이보다 내려가면 밤 */
    const val horizonElevation = -0.833
    /** 재확인 거리(m) — 확인한 위치에서 이보다 멀어지면 새로 본다 */
    const val recheckDistanceMeters = 100_000.0

    /** 태양 고도가 유한하고 [horizonElevation] 아래면 밤. */
    fun isNight(sunElevationDegrees: Double): Boolean {
        // A non-finite elevation counts as day, so a failed solar calculation never switches night
        // mode on.
        if (sunElevationDegrees.isInfinite() || sunElevationDegrees.isNaN()) return false
        return sunElevationDegrees < horizonElevation
    }

    /**
     * 위치·시각으로 태양 고도를 계산한다. 위치나 시각이 성립하지 않으면(없음/무한대/NaN/범위 밖)
     * null을 돌린다.
     */
    fun sunElevationDegrees(latitude: Double?, longitude: Double?, unixSeconds: Double): Double? {
        if (latitude == null || longitude == null) return null
        if (unixSeconds.isInfinite() || unixSeconds.isNaN()) return null
        if (latitude.isInfinite() || latitude.isNaN()) return null
        if (longitude.isInfinite() || longitude.isNaN()) return null
        // Checked only after the finite checks: latitude beyond ±90 or longitude beyond ±180 gives
        // null instead of an elevation.
        if (abs(latitude) > 90.0 || abs(longitude) > 180.0) return null
        return SolarPosition.elevationDegrees(latitude, longitude, unixSeconds)
    }

    /** [sunElevationDegrees]를 구할 수 없으면 밤이 아니다. */
    fun isNight(latitude: Double?, longitude: Double?, unixSeconds: Double): Boolean =
        sunElevationDegrees(latitude, longitude, unixSeconds)
            ?.let { isNight(it) } ?: false

    /** 위치 유무가 확인 때와 달라졌거나, 확인 위치에서 [recheckDistanceMeters]보다
     *  멀어졌으면 재확인한다. 둘 다 위치가 없으면 재확인하지 않는다. */
    fun needsImmediateRecheck(checkedLatitude: Double?, checkedLongitude: Double?, latitude: Double?, longitude: Double?): Boolean {
        val hadLocation = checkedLatitude != null && checkedLongitude != null
        val hasLocation = latitude != null && longitude != null
        // Gaining or losing a fix forces a recheck, e.g. checked with no location and now with
        // one.
        if (hadLocation != hasLocation) return true
        if (checkedLatitude == null || checkedLongitude == null || latitude == null || longitude == null) return false
        val r = Geo.earthRadiusMeters
        val rad = PI / 180
        val dLat = (latitude - checkedLatitude) * rad
        val dLon = (longitude - checkedLongitude) * rad
        // 하버사인 거리
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(checkedLatitude * rad) * cos(latitude * rad) * sin(dLon / 2) * sin(dLon / 2)
        // Clamping a to [0, 1] stops rounding from pushing sqrt or asin out of range into NaN.
        // Example: 1° of latitude apart is 6371000 × π/180 ≈ 111,195 m, which needs a recheck.
        val d = 2 * r * asin(min(1.0, sqrt(max(0.0, a))))
        // 유한하지 않은 거리는 재확인하지 않는다
        if (d.isInfinite() || d.isNaN()) return false
        return d > recheckDistanceMeters
    }
}
