/*
 * Unit tests that pin the core ride rules to exact values: the lowered overspeed limit, rain and
 * night detection, overspeed highlight timing, relative wind, climb tracking, the inertial speed
 * estimate during a GPS outage, NMEA geoid parsing, and unit formatting. Each test builds its
 * inputs inline and compares doubles with a tolerance of 1e-9, or 1e-6 for the estimator.
 */
package kr.belrodex.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {
    @Test
    fun slowdownLowersTheLimitByTwentyPercent() {
        // With all five flags true, both reasons are active.
        assertEquals(
            setOf(SlowdownReason.RAIN, SlowdownReason.NIGHT),
            SpeedSlowdown.activeReasons(true, true, true, true, true),
        )
        // A false first argument empties the set even though the other four are true; false in the
        // second and fifth positions does too.
        assertEquals(emptySet<SlowdownReason>(), SpeedSlowdown.activeReasons(false, true, true, true, true))
        assertEquals(emptySet<SlowdownReason>(), SpeedSlowdown.activeReasons(true, false, true, true, false))
        // 30 km/h lowered by 20% for RAIN gives 30 × 0.8 = 24.
        assertEquals(24.0, SpeedSlowdown.effectiveLimitKmh(30.0, true, setOf(SlowdownReason.RAIN))!!, 1e-9)
        // Enabled with no active reason, the limit stays at 30; disabled, there is no effective
        // limit at all.
        assertEquals(30.0, SpeedSlowdown.effectiveLimitKmh(30.0, true, emptySet())!!, 1e-9)
        assertNull(SpeedSlowdown.effectiveLimitKmh(30.0, false, setOf(SlowdownReason.NIGHT)))
        // In mph the reduced limit is rounded in whole mph: 31 mph → 25 mph.
        assertEquals(25 * 1.609344, SpeedSlowdown.reducedLimitKmh(50.0, 1.609344), 1e-9)
        // A 0.5 km/h limit comes back as 0.5, not lowered and not rounded away.
        assertEquals(0.5, SpeedSlowdown.reducedLimitKmh(0.5), 1e-9)
    }

    @Test
    fun rainNeedsFreshWeatherWithARainCodeOrPrecipitation() {
        // Code 61 alone counts as rain.
        assertTrue(RainSlowdown.isRaining(61))
        // Code 3 counts only with precipitation: 0.4 mm is enough, 0.0 is not.
        assertTrue(RainSlowdown.isRaining(3, precipitationMm = 0.4))
        assertFalse(RainSlowdown.isRaining(3, precipitationMm = 0.0))
        // Code 73 is not rain even with 2.0 mm of precipitation.
        assertFalse(RainSlowdown.isRaining(73, precipitationMm = 2.0))
        // Code 61 is ignored when the weather is 3600 s old.
        assertFalse(RainSlowdown.isRaining(61, weatherAgeSeconds = 3600.0))
        // Without a code, precipitation alone is not enough.
        assertFalse(RainSlowdown.isRaining(null, precipitationMm = 1.0))
    }

    @Test
    fun nightFollowsTheSunAndRechecksAfterAMove() {
        // Seoul, 21 June 2024: 12:00 KST is 03:00 UTC, midnight KST is 15:00 UTC.
        val noon = 1_718_938_800.0
        // Midnight is noon plus 12 × 3600 = 43,200 s.
        val midnight = noon + 12 * 3600
        assertTrue(SolarPosition.elevationDegrees(37.57, 126.98, noon) > 70)
        assertFalse(NightSlowdown.isNight(37.57, 126.98, noon))
        assertTrue(NightSlowdown.isNight(37.57, 126.98, midnight))
        // A null latitude, or one outside ±90 such as 95, never counts as night.
        assertFalse(NightSlowdown.isNight(null, 126.98, midnight))
        assertFalse(NightSlowdown.isNight(95.0, 126.98, midnight))

        // Gaining a first position forces a recheck, while having no position at all does not.
        assertTrue(NightSlowdown.needsImmediateRecheck(null, null, 37.0, 127.0))
        assertFalse(NightSlowdown.needsImmediateRecheck(null, null, null, null))
        // A 1° latitude move forces a recheck but a 0.5° move does not, so the threshold lies
        // between them.
        assertTrue(NightSlowdown.needsImmediateRecheck(37.0, 127.0, 38.0, 127.0))
        assertFalse(NightSlowdown.needsImmediateRecheck(37.0, 127.0, 37.5, 127.0))
    }

    @Test
    fun overspeedHighlightTurnsOnAfterTwoSecondsAndOffAfterOne() {
        val h = OverspeedHighlight()
        // Overspeed starting at 10.0 is still off at 11.9 (1.9 s) and turns on at 12.0 (2.0 s).
        assertFalse(h.update(isOverspeed = true, at = 10.0))
        assertFalse(h.update(isOverspeed = true, at = 11.9))
        assertTrue(h.update(isOverspeed = true, at = 12.0))
        // The first under-limit sample at 13.0 keeps it on while the switch-off is pending.
        assertTrue(h.update(isOverspeed = false, at = 13.0))
        // Back over the limit clears the pending switch-off.
        assertTrue(h.update(isOverspeed = true, at = 13.5))
        // A new under-limit run starts at 14.0; it is still on at 14.9 (0.9 s) and turns off at
        // 15.0 (1.0 s).
        assertTrue(h.update(isOverspeed = false, at = 14.0))
        assertTrue(h.update(isOverspeed = false, at = 14.9))
        assertFalse(h.update(isOverspeed = false, at = 15.0))
        h.update(isOverspeed = true, at = 20.0)
        h.update(isOverspeed = true, at = 23.0)
        // After 3 s over the limit the highlight would be on, but `enabled = false` returns false
        // at once.
        assertFalse(h.update(isOverspeed = true, enabled = false, at = 24.0))
    }

    @Test
    fun relativeWindSortsHeadTailCrossAndCalm() {
        // Wind from 10° while heading 350° is 10 − 350 + 360 = 20° off the nose: a headwind.
        val head = RelativeWind(speed = 5.0, fromDegrees = 10.0, headingDegrees = 350.0)
        assertEquals(RelativeWind.Kind.HEADWIND, head.kind)
        assertEquals(20.0, head.relativeFromDegrees, 1e-9)
        // Wind straight from behind gives a headwind component of 5 × cos 180° = −5.
        assertEquals(-5.0, RelativeWind(5.0, 180.0, 0.0).headwindComponent, 1e-9)
        assertEquals(RelativeWind.Kind.TAILWIND, RelativeWind(5.0, 120.0, 0.0).kind)
        // 300° relative, that is 60° to the left of the nose, is a headwind, while 120° is a
        // tailwind and 90° a crosswind.
        assertEquals(RelativeWind.Kind.HEADWIND, RelativeWind(5.0, 300.0, 0.0).kind)
        assertEquals(RelativeWind.Kind.CROSSWIND, RelativeWind(5.0, 90.0, 0.0).kind)
        // At 0.5 the wind is calm whatever its direction.
        assertEquals(RelativeWind.Kind.CALM, RelativeWind(0.5, 0.0, 0.0).kind)
    }

    @Test
    fun climbCountsWholeMetresAndGradeOverTheWindow() {
        val climb = ClimbTracker()
        climb.ingest(0.0, 0.0)
        climb.ingest(0.4, 10.0)
        // After two samples 10 apart, no grade is reported yet.
        assertNull(climb.getGradePercent())
        climb.ingest(0.8, 20.0)
        climb.ingest(1.1, 30.0)
        climb.ingest(2.0, 40.0)
        // The rise to 1.1 counts, but the further 0.9 to 2.0 does not yet, so ascent stays 1.1.
        assertEquals(1.1, climb.totalAscent, 1e-9)
        // The grade over the window is (2.0 − 0.0) / (40 − 0) × 100 = 5.
        assertEquals(5.0, climb.getGradePercent()!!, 1e-9)
        climb.ingest(-0.5, 50.0)
        // The drop is measured from the last counted level 1.1, not from 2.0: 1.1 − (−0.5) = 1.6.
        assertEquals(1.6, climb.totalDescent, 1e-9)
        // After a rebase the next altitude is a new baseline, not a drop.
        climb.rebase()
        climb.ingest(-30.0, 60.0)
        // After `rebase`, a 29.5 drop adds nothing to descent and the grade window starts empty.
        assertEquals(1.6, climb.totalDescent, 1e-9)
        assertNull(climb.getGradePercent())
    }

    @Test
    fun inertialEstimatorLearnsTheAxisAndCarriesSpeedThroughAnOutage() {
        val est = InertialSpeedEstimator()
        val up = Vec3(0.0, 0.0, 1.0)
        val forward = Vec3(0.1, 0.0, 0.0)
        var t = 0.0
        var speed = 2.0
        // Three rounds of ten 0.1 s samples with 0.1 g along x and gravity on z; GPS reports 2, 3
        // and 4 at the end of each round.
        repeat(3) {
            repeat(10) { est.ingest(MotionSample(time = t, userAcceleration = forward, gravity = up)); t += 0.1 }
            est.ingestGPSSpeed(speed, at = t)
            speed += 1.0
        }
        // The learned forward axis points fully along x.
        assertEquals(1.0, est.forwardAxis!!.x, 1e-9)

        est.gpsLost(lastSpeed = 5.0, at = t)
        repeat(11) { t += 0.1; est.ingest(MotionSample(time = t, userAcceleration = forward, gravity = up)) }
        // 0.1 g is 0.980665 m/s². The 11 samples after the loss are expected to add ten 0.1 s
        // steps, giving about 5.98.
        assertEquals(5.0 + 10 * 0.1 * 0.980665, est.estimatedSpeed(at = t)!!, 1e-6)
        // Twenty seconds after the last sample, the estimate expires to null.
        assertNull(est.estimatedSpeed(at = t + 20))

        est.gpsRestored()
        // Once GPS is back, the estimator gives no estimate.
        assertNull(est.estimatedSpeed(at = t))
    }

    @Test
    fun nmeaReadsTheGeoidSeparationOfAFixedGga() {
        // In a GGA sentence with fix quality 1 and unit M, the geoid separation field is returned:
        // 46.9.
        assertEquals(46.9, Nmea.geoidSeparation("\$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47")!!, 1e-9)
        // A GNGGA talker, a negative value and a missing checksum are all accepted.
        assertEquals(-31.2, Nmea.geoidSeparation("\$GNGGA,1,2,N,3,E,2,08,0.9,5.4,M,-31.2,M,,")!!, 1e-9)
        // Fix quality 0 gives null, as does a unit other than M in the next case.
        assertNull(Nmea.geoidSeparation("\$GPGGA,123519,4807.038,N,01131.000,E,0,08,0.9,545.4,M,46.9,M,,*47"))
        assertNull(Nmea.geoidSeparation("\$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,F,,*47"))
        // Non-GGA sentences such as RMC give null.
        assertNull(Nmea.geoidSeparation("\$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A"))
        // A separation of 500 is rejected even with a valid fix and unit.
        assertNull(Nmea.geoidSeparation("\$GPGGA,1,2,N,3,E,1,08,0.9,5.4,M,500,M,,"))
    }

    @Test
    fun formatsAndUnitsShowSafeFixedValues() {
        // 3725.9 s is 3600 + 120 + 5 with the fraction dropped: 1:02:05.
        assertEquals("1:02:05", RideFormat.duration(3725.9))
        // NaN duration, negative speed and infinite distance all print as zeros.
        assertEquals("0:00:00", RideFormat.duration(Double.NaN))
        assertEquals("0.0", RideFormat.speed(-3.0))
        // 1234 m shows as 1.23 km.
        assertEquals("1.23", RideFormat.distance(1234.0))

        // 1609.344 m is one mile, and 16.09344 km/h is 10.0 mph.
        assertEquals(1.0, RideUnit.IMPERIAL.distance(1609.344), 1e-9)
        assertEquals("10.0", RideUnit.IMPERIAL.speedText(16.09344))
        // A missing speed prints as --.
        assertEquals("--", RideUnit.METRIC.speedText(null))
        assertEquals("0.00", RideUnit.METRIC.distanceText(Double.POSITIVE_INFINITY))
        assertEquals(16.09344, RideUnit.IMPERIAL.kmh(10.0), 1e-9)
        // An unknown raw value falls back to METRIC.
        assertEquals(RideUnit.METRIC, RideUnit.fromRawValue("furlongs"))
        assertEquals(RideUnit.IMPERIAL, RideUnit.fromRawValue("imperial"))
    }
}
