/*
 * Immutable, serializable value holding a ride's state together with its speed, distance and time
 * figures.
 */
package kr.belrodex.core

import kotlinx.serialization.Serializable

@Serializable
data class RideSnapshot(
    val state: RideState,
    val currentSpeedKmh: Double,
    val distanceMeters: Double,
    val movingTime: Double,
    val elapsedTime: Double,
    val averageSpeedKmh: Double,
    val maxSpeedKmh: Double,
)
