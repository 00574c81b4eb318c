/*
 * A serializable location fix. Altitude defaults to 0, and speed and course default to -1.
 */
package kr.belrodex.core

import kotlinx.serialization.Serializable

@Serializable
data class LocationSample(
    val timestamp: Double,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0,
    val speed: Double = -1.0,
    val horizontalAccuracy: Double,
    val course: Double = -1.0,
)
