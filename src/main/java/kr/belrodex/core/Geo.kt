/*
 * Computes the great-circle distance in metres between two latitude/longitude points with the
 * haversine formula on a sphere of radius 6,371 km. The LocationSample overload only forwards the
 * two fixes' coordinates.
 */
package kr.belrodex.core

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

object Geo {
    const val earthRadiusMeters = 6_371_000.0

    fun haversineMeters(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double,
    ): Double {
        val phi1 = lat1 * PI / 180.0
        val phi2 = lat2 * PI / 180.0
        val deltaPhi = phi2 - phi1
        val deltaLambda = (lon2 - lon1) * PI / 180.0

        val a =
            sin(deltaPhi / 2.0) * sin(deltaPhi / 2.0) +
                cos(phi1) * cos(phi2) * sin(deltaLambda / 2.0) * sin(deltaLambda / 2.0)
        // Rounding can push sqrt(a) slightly above 1 for nearly opposite points, and asin would
        // then return NaN, so the value is capped at 1.
        val c = 2.0 * asin(min(1.0, sqrt(a)))

        return earthRadiusMeters * c
    }

    fun haversineMeters(
        from: LocationSample,
        to: LocationSample,
    ): Double = haversineMeters(
        from.latitude,
        from.longitude,
        to.latitude,
        to.longitude,
    )
}
