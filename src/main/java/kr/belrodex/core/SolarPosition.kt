/*
 * Computes the sun's elevation angle in degrees for a latitude, longitude and Unix time using
 * series approximations of the sun's position. The time becomes Julian centuries, which drive the
 * sun's apparent longitude, declination and equation of time. The UTC time of day, shifted by
 * longitude and equation of time, gives the hour angle, and the spherical cosine formula turns
 * latitude, declination and hour angle into a zenith angle. Positive results mean the sun is above
 * the horizon.
 */
package kr.belrodex.core

import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/** 주어진 위치와 시각의 태양 고도각(도)을 계산한다. */
object SolarPosition {
    fun elevationDegrees(latitude: Double, longitude: Double, unixSeconds: Double): Double {
        val radians = PI / 180.0
        // Unix seconds become a Julian day, then centuries from the epoch the coefficients below
        // are expressed against.
        val julianDay = unixSeconds / 86_400.0 + 2_440_587.5
        val centuries = (julianDay - 2_451_545.0) / 36_525.0

        val meanLongitude = normalized(280.46646 + centuries * (36_000.76983 + centuries * 0.0003032), 360.0)
        val meanAnomaly = 357.52911 + centuries * (35_999.05029 - 0.0001537 * centuries)
        val eccentricity = 0.016708634 - centuries * (0.000042037 + 0.0000001267 * centuries)
        val meanAnomalyRadians = meanAnomaly * radians
        val equationOfCenter = sin(meanAnomalyRadians) *
            (1.914602 - centuries * (0.004817 + 0.000014 * centuries)) +
            sin(2 * meanAnomalyRadians) * (0.019993 - 0.000101 * centuries) +
            sin(3 * meanAnomalyRadians) * 0.000289

        val omega = (125.04 - 1_934.136 * centuries) * radians
        val apparentLongitude = (meanLongitude + equationOfCenter -
            0.00569 - 0.00478 * sin(omega)) * radians

        val meanObliquity = 23 +
            (26 + (21.448 - centuries *
                (46.815 + centuries * (0.00059 - 0.001813 * centuries))) / 60) / 60
        val obliquity = (meanObliquity + 0.00256 * cos(omega)) * radians

        val declination = asin(sin(obliquity) * sin(apparentLongitude))

        val varY = tan(obliquity / 2) * tan(obliquity / 2)
        val meanLongitudeRadians = meanLongitude * radians
        val equationOfTimeRadians =
            varY * sin(2 * meanLongitudeRadians) -
                2 * eccentricity * sin(meanAnomalyRadians) +
                4 * eccentricity * varY * sin(meanAnomalyRadians) *
                cos(2 * meanLongitudeRadians) -
                0.5 * varY * varY * sin(4 * meanLongitudeRadians) -
                1.25 * eccentricity * eccentricity *
                sin(2 * meanAnomalyRadians)
        // Dividing by the radian factor gives degrees, and each degree of rotation takes 4
        // minutes.
        val equationOfTimeMinutes = 4 * equationOfTimeRadians / radians

        // Minutes into the UTC day; normalized keeps times before 1970 inside 0 to 1440 as well.
        val universalMinutes = normalized(unixSeconds, 86_400.0) / 60.0
        // Each degree of east longitude moves solar time 4 minutes later; e.g. longitude 127 adds
        // 508 minutes.
        val trueSolarMinutes = normalized(
            universalMinutes + equationOfTimeMinutes + 4 * longitude,
            1_440.0
        )

        // Solar noon, 720 minutes, gives an hour angle of 0, and each minute away adds a quarter
        // degree.
        val hourAngleDegrees = trueSolarMinutes / 4 - 180
        val hourAngle = hourAngleDegrees * radians
        val latitudeRadians = latitude * radians

        val cosineZenith = sin(latitudeRadians) * sin(declination) +
            cos(latitudeRadians) * cos(declination) * cos(hourAngle)
        // Clamping stops rounding just beyond ±1 from making acos return NaN.
        val zenith = acos(cosineZenith.coerceIn(-1.0, 1.0)) / radians
        return 90.0 - zenith
    }

    /**
     * Unlike %, negative remainders are moved into the positive range; e.g. -30 with modulus 360
     * gives 330.
     */
    private fun normalized(value: Double, modulus: Double): Double {
        val remainder = value % modulus
        return if (remainder < 0.0) remainder + modulus else remainder
    }
}
