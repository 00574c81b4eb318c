/*
 * Reports no availability and saves nothing: both methods return false.
 */
package kr.belrodex.speedometer.session

class HealthStore {
    fun isAvailable(): Boolean = false

    suspend fun save(ride: FinishedRide): Boolean = false
}
