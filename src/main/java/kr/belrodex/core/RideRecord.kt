package kr.belrodex.core

import kotlinx.serialization.Serializable
import java.util.UUID
import kotlin.math.roundToInt

/**
 * A persisted ride.
 */
@Serializable
data class RideRecord(
    val id: String = newId(),
    val startDate: Double,
    val endDate: Double,
    val distanceMeters: Double,
    val movingTime: Double,
    val elapsedTime: Double,
    val averageSpeedKmh: Double,
    val maxSpeedKmh: Double,
    val ascentMeters: Double? = null,
    val descentMeters: Double? = null,
    val overspeedLimitKmh: Double? = null,
    val overspeedSeconds: Double,
    val points: List<Point>,
    val conditions: Conditions? = null,
    val savedToHealth: Boolean,
    val pauses: List<Pause>? = null,
) {
    @Serializable
    data class Point(
        val t: Double,
        val lat: Double,
        val lon: Double,
        val speedKmh: Double,
        val altitude: Double? = null,
    )

    @Serializable
    data class Pause(
        val start: Double,
        val end: Double,
    )

    @Serializable
    data class Conditions(
        val temperatureC: Double,
        val weatherCode: Int,
        val windSpeed: Double,
        val windFromDegrees: Double,
    )

    companion object {
        /** A fresh ride id (uppercase UUID). */
        fun newId(): String = UUID.randomUUID().toString().uppercase()

        /**
         * Evenly sample a list down to at most [max] elements, keeping the first and last.
         * A [max] below 2 or an already-small list is returned unchanged.
         */
        fun <T> downsample(values: List<T>, max: Int): List<T> {
            // A max of 1 would make the divisor below zero.
            if (max < 2 || values.size <= max) return values
            // The list is longer than max here, so step is above 1 and no index repeats.
            val step = (values.size - 1).toDouble() / (max - 1)
            // For 10 values and max 4, step is 3.0 and the kept indices are 0, 3, 6, 9. The last
            // index always equals size - 1, so the last element is kept.
            return (0 until max).map { values[(it * step).roundToInt()] }
        }
    }
}
