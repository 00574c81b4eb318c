/*
 * Checks RideTracker's totals, jump filtering and route, RideHistoryStore's cap, order and
 * handling of unreadable files, and RideRecord.downsample. The tracker tests send one sample a
 * second along a line due north, so every distance and speed follows from the chosen timestamps
 * and offsets.
 */
package kr.belrodex.core

import java.io.File
import kotlin.math.PI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class RideTrackerTest {
    @get:Rule val folder = TemporaryFolder()

    /** A fix [meters] north of the start, reporting 5 m/s. */
    private fun fix(t: Double, meters: Double, speed: Double = 5.0) = LocationSample(
        timestamp = t,
        latitude = 37.5 + meters / (Geo.earthRadiusMeters * PI / 180),
        longitude = 127.0,
        speed = speed,
        horizontalAccuracy = 5.0,
    )

    @Test
    fun rideTotalsExcludePauseAndRejectJumps() {
        val tracker = RideTracker()
        tracker.start(at = 0.0)
        // Eleven samples 5 m apart give 10 segments, which is 50 m over 10 s of moving time.
        for (t in 0..10) tracker.ingest(fix(t.toDouble(), t * 5.0))
        // Elapsed time counts from 0 to 10.5, then counts again from 20 at resume.
        tracker.pause(at = 10.5)
        // Moving on while paused adds nothing, nor does the stretch across the pause.
        for (t in 11..15) tracker.ingest(fix(t.toDouble(), t * 5.0))
        tracker.resume(at = 20.0)
        // The sample at 20 only anchors the new stretch, and 21 to 25 add 5 segments: 50 + 25 = 75
        // m and 10 + 5 = 15 s moving.
        for (t in 20..25) tracker.ingest(fix(t.toDouble(), t * 5.0))
        // A fix 10 km away one second later is noise and is dropped.
        tracker.ingest(fix(26.0, 10_000.0))
        // The rejected jump leaves 25 as the last accepted sample.
        assertEquals(25.0, tracker.lastAcceptedSample!!.timestamp, 0.0)

        val s = tracker.snapshot(at = 25.0)
        assertEquals(RideState.RUNNING, s.state)
        assertEquals(75.0, s.distanceMeters, 0.1)
        assertEquals(15.0, s.movingTime, 1e-9)
        // 10.5 + (25 − 20) = 15.5 s, without the 9.5 s paused gap.
        assertEquals(15.5, s.elapsedTime, 1e-9)
        // 75 m / 15 s = 5 m/s, which is 18 km/h.
        assertEquals(18.0, s.averageSpeedKmh, 0.1)
        assertEquals(18.0, s.maxSpeedKmh, 0.1)
        assertEquals(18.0, s.currentSpeedKmh, 0.1)
        // Only fixes of the running stretches are on the route.
        assertEquals(17, tracker.route.size)
        // A fix older than 5 s shows no live speed.
        assertEquals(0.0, tracker.snapshot(at = 40.0).currentSpeedKmh, 0.0)
    }

    @Test
    fun threeJumpsInARowReanchorWithoutDistance() {
        val tracker = RideTracker()
        tracker.start(at = 0.0)
        tracker.ingest(fix(0.0, 0.0))
        tracker.ingest(fix(1.0, 5.0))
        // The last of the three far samples becomes the accepted sample, but the 10 km is not
        // added to the distance.
        for (t in 2..4) tracker.ingest(fix(t.toDouble(), 10_000.0 + t))
        assertEquals(4.0, tracker.lastAcceptedSample!!.timestamp, 0.0)
        assertEquals(5.0, tracker.snapshot(at = 4.0).distanceMeters, 0.1)
    }

    /**
     * Records built here differ only in startDate, so after a load they can differ only in start
     * time and id.
     */
    private fun record(start: Double) = RideRecord(
        startDate = start, endDate = start + 60, distanceMeters = 100.0, movingTime = 50.0,
        elapsedTime = 60.0, averageSpeedKmh = 7.2, maxSpeedKmh = 12.0, overspeedSeconds = 0.0,
        points = listOf(RideRecord.Point(t = start, lat = 37.5, lon = 127.0, speedKmh = 0.0)),
        savedToHealth = false,
    )

    @Test
    fun historyKeepsTheNewestTwentyAndSkipsUnreadableFiles() {
        val store = RideHistoryStore(File(folder.root, "Rides"))
        // Saves 21 records with startDate 0 to 20.
        for (i in 0..20) store.save(record(i.toDouble()))
        File(store.directory, "ride-broken.json").writeText("{not json")

        val all = store.loadAll()
        // The unreadable file is skipped, and only the 20 newest of the 21 records remain, newest
        // first.
        assertEquals(20, all.size)
        assertEquals(20.0, all.first().startDate, 0.0)
        assertEquals(1.0, all.last().startDate, 0.0)
        // Index 3 is startDate 17. Once the loaded id is copied in, it equals a fresh record, so
        // every other field survives the save and load.
        assertEquals(all[3], record(17.0).copy(id = all[3].id))

        store.delete(all.first().id)
        // Deleting the newest record leaves 19 at the top.
        assertEquals(19.0, store.loadAll().first().startDate, 0.0)
        // Deleting a missing record does nothing.
        store.delete("missing")
    }

    @Test
    fun downsampleKeepsEndsAndEvenSpacing() {
        // Ten items to four gives an index step of (10 − 1) / (4 − 1) = 3, which keeps 0, 3, 6 and
        // 9.
        assertEquals(listOf(0, 3, 6, 9), RideRecord.downsample((0..9).toList(), 4))
        // A list no longer than the target comes back as it is.
        assertEquals(listOf(1, 2), RideRecord.downsample(listOf(1, 2), 4))
        // A target of 1 with three items returns all three.
        assertEquals(listOf(1, 2, 3), RideRecord.downsample(listOf(1, 2, 3), 1))
        assertTrue(RideRecord.downsample((0..999).toList(), 50).let { it.size == 50 && it.last() == 999 })
    }
}
