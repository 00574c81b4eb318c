package kr.belrodex.speedometer.session

import kr.belrodex.core.LocationSample
import kr.belrodex.core.RideRecord

/** Finished ride data passed to [HealthStore.save]. */
data class FinishedRide(
    val startDate: Double,
    val endDate: Double,
    val distanceMeters: Double,
    val route: List<LocationSample>,
    val pauses: List<RideRecord.Pause>,
    val elevationAscendedMeters: Double? = null,
    val syncIdentifier: String? = null,
)
