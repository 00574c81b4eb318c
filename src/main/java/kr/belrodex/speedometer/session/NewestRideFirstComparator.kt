/*
 * Orders ride records by start date descending, so later rides sort first.
 */
package kr.belrodex.speedometer.session

import kr.belrodex.core.RideRecord

/** Newest first. */
class NewestRideFirstComparator : Comparator<RideRecord> {
    override fun compare(a: RideRecord, b: RideRecord): Int = compareValues(b.startDate, a.startDate)
}
