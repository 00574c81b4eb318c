/*
 * Each test builds new RideSession objects over one application context and drives them only
 * through the session's own calls. It then checks the state, snapshot, notifications, files under
 * filesDir, RideLog and weather. ride() moves the device clock one second before each location
 * sample, and waitFor polls while work off the main thread finishes. setUp fixes the clock and
 * points WeatherService at the stub before any session exists, and tearDown closes the stub and
 * restores the build's address.
 */
package kr.belrodex.speedometer.session

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.time.Instant
import kr.belrodex.core.RideState
import kr.belrodex.core.RideUnit
import kr.belrodex.core.SlowdownReason
import kr.belrodex.speedometer.i18n.AppLanguage
import kr.belrodex.speedometer.service.RideForegroundService
import kr.belrodex.stubs.weather.WeatherStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * RideSession as BelroDexApp creates it, with the device played by Robolectric: location fixes
 * through LocationManager, permissions, notifications, and the forecast server played by
 * [WeatherStub]. The app's classes are instrumented so that their wall clock runs on Robolectric's
 * clock, as SystemClock does; idling the main looper lets the ride's seconds pass.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["kr.belrodex.core", "kr.belrodex.speedometer"])
class RideSessionTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    private val notificationManager = app.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(notificationManager)
    private val stub = WeatherStub()
    /**
     * Read when the test object is built, before setUp replaces it, so tearDown can put it back.
     */
    private val buildWeatherUrl = System.getProperty(WeatherService.BASE_URL_PROPERTY)
    // Busan: the stub's observation there is rain.
    private var lat = 35.18
    private var lon = 129.08

    @Before
    fun setUp() {
        // 13:00 UTC is 22:00 in Busan: night.
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-06-21T13:00:00Z").toEpochMilli())
        System.setProperty(WeatherService.BASE_URL_PROPERTY, stub.url)
        locations.setLocationEnabled(true)
        // Both the location setting and the GPS provider are on for the simulated GPS samples.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() {
        stub.close()
        // Back to the address the build gives, so that later tests don't ask the public server.
        System.setProperty(WeatherService.BASE_URL_PROPERTY, buildWeatherUrl)
    }

    /**
     * Each call gives a new session with a new RideSettings over the same app, so files under
     * filesDir carry from one session to the next within a test.
     */
    private fun newSession() = RideSession(app, RideSettings(app))

    private fun grant() = shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** One GPS fix a second for [seconds] seconds, riding north at [speed] m/s. */
    private fun ride(seconds: Int, speed: Double = 5.0) = repeat(seconds) {
        // The clock moves first, so each sample is stamped one device second after the one before
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // 111 195 m is one degree of latitude, so 5 m/s adds about 0.000045° a second.
        lat += speed / 111_195.0
        locations.simulateLocation(
            Location(LocationManager.GPS_PROVIDER).also {
                it.latitude = lat
                it.longitude = lon
                it.speed = speed.toFloat()
                it.accuracy = 5f
                it.bearing = 0f
                // Stamped from SystemClock, the clock the looper has just advanced.
                it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            },
        )
        // Lets the session handle the sample before the next second starts.
        idle()
    }

    /** Lets the background work (files, network) finish until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        // 400 rounds of 25 ms sleep give background work about 10 s of real time before the test
        // fails.
        repeat(400) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    private val rideNotification
        get() = notifications.allNotifications.singleOrNull()

    @Test
    fun `a ride runs from start to the saved report, with its notification`() {
        grant()
        // English, so the notification texts compare against English strings.
        AppLanguage.use("en")
        val session = newSession()
        session.start()
        ride(20)
        assertEquals(RideState.RUNNING, session.state)
        // 5 m/s × 3.6 = 18 km/h.
        assertEquals(18.0, session.snapshot.currentSpeedKmh, 0.5)
        val riding = shadowOf(rideNotification!!)
        assertEquals("18.0 km/h", riding.contentTitle)
        val distance = RideUnit.METRIC.distanceText(session.snapshot.distanceMeters)
        assertEquals("Distance $distance km · Time 0:00:20", riding.contentText)
        assertEquals(
            "BelroDex ride summary",
            notificationManager.getNotificationChannel(RideForegroundService.CHANNEL_ID).name,
        )
        // The session starts the service, which Robolectric only records, so the service is built
        // and run here to see it go to the foreground.
        assertEquals(
            RideForegroundService::class.java.name,
            shadowOf(app).nextStartedService.component!!.className,
        )
        val service = Robolectric.buildService(RideForegroundService::class.java, Intent()).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        session.pause()
        // Ten device seconds pass while paused, which gives the pause checked in the report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("Paused", shadowOf(rideNotification!!).contentTitle)
        session.resume()
        ride(10)
        session.prepareReport()
        val report = session.report!!
        // 29 one-second segments at 5 m/s; the first after the pause only re-anchors.
        assertEquals(140.0, report.distanceMeters, 8.0)
        // 20 s of riding plus 10 s after resume, with the 10 s pause not counted in elapsed time.
        assertEquals(30.0, report.elapsedTime, 1.5)
        assertEquals(10.0, report.pauses!!.single().let { it.end - it.start }, 1.5)
        // The report keeps fewer points than the 30 samples it received.
        assertTrue(report.points.size in 13..17)

        session.saveReport()
        // Saving runs off the main thread, so the test waits until it has finished and the record
        // is in history.
        waitFor { !session.isSaving && session.history.isNotEmpty() }
        assertEquals(report.id, session.history.single().id)
        assertEquals(1, File(app.filesDir, "Rides").listFiles()!!.size)
        // After saving, the session is idle, its notification is removed and the service is
        // stopped.
        assertEquals(RideState.IDLE, session.state)
        assertNull(rideNotification)
        assertEquals(
            RideForegroundService::class.java.name,
            shadowOf(app).nextStoppedService.component!!.className,
        )

        // A second ride after the saved report keeps its draft again.
        session.closeReport()
        session.start()
        ride(5)
        // Going to the background with a running ride writes the draft.
        session.appBecameActive(false)
        assertTrue(File(app.filesDir, "ride-in-progress.json").exists())
    }

    @Test
    fun `permission answers set the authorization, quick or repeated denials are permanent`() {
        val session = newSession()
        val asked = mutableListOf<Array<String>>()
        // Captures the requested permissions instead of showing a system dialog.
        session.permissionRequester = { asked += it }
        session.onAppear()
        val request = asked.single()
        assertTrue(ACCESS_FINE_LOCATION in request && POST_NOTIFICATIONS in request)

        // A denial that leaves the rationale showing can be asked again.
        session.onPermissionsResult(request, false, true, 3_000)
        assertEquals(LocationAuthorization.NOT_DETERMINED, session.locationAuthorization)
        // The second silent denial in a row is permanent.
        session.onPermissionsResult(request, false, false, 3_000)
        assertEquals(LocationAuthorization.NOT_DETERMINED, session.locationAuthorization)
        session.onPermissionsResult(request, false, false, 3_000)
        assertEquals(LocationAuthorization.DENIED, session.locationAuthorization)

        // With the permissions now granted, the same answer gives AUTHORIZED, so the real grant
        // state decides before the denial rules apply.
        grant()
        session.onPermissionsResult(request, false, false, 3_000)
        assertEquals(LocationAuthorization.AUTHORIZED, session.locationAuthorization)
        // An answer faster than a dialog can appear is permanent.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // The same answer as above, but given after 100 ms instead of 3 000.
        session.onPermissionsResult(request, false, false, 100)
        assertEquals(LocationAuthorization.DENIED, session.locationAuthorization)
    }

    @Test
    fun `a draft with distance is recovered into history by the next session, an empty one dropped`() {
        grant()
        val draft = File(app.filesDir, "ride-in-progress.json")
        val first = newSession()
        first.start()
        ride(10)
        // The first session goes to the background after 10 s of riding, which leaves a draft.
        first.appBecameActive(false)
        assertTrue(draft.exists())

        val next = newSession()
        // Recovery runs in the background once the next session is created.
        waitFor { next.history.isNotEmpty() }
        val recovered = next.recoveredRide!!
        assertEquals(recovered.id, next.history.single().id)
        assertTrue(recovered.distanceMeters > 30)
        // Once the draft is recovered into history, it is deleted.
        assertFalse(draft.exists())

        val empty = newSession()
        empty.start()
        // A ride with no samples still writes a draft when it goes to the background.
        empty.appBecameActive(false)
        assertTrue(draft.exists())
        val after = newSession()
        waitFor { after.history.isNotEmpty() }
        assertNull(after.recoveredRide)
        // History holds only the ride recovered earlier, because the empty draft is deleted
        // without a record.
        assertEquals(1, after.history.size)
        assertFalse(draft.exists())

        // A draft that history can't take stays for the next launch.
        val unsaved = newSession()
        unsaved.start()
        ride(10)
        unsaved.appBecameActive(false)
        // Puts a plain file where the history directory should be, so the record can't be written.
        File(app.filesDir, "Rides").run { deleteRecursively(); writeText("") }
        newSession()
        // Waits for the recovery-failure line in RideLog.
        waitFor { "주행 복구 실패" in RideLog.readText() }
        assertTrue(draft.exists())
    }

    @Test
    fun `weather comes from the forecast server, a failed fetch leaves it unset and is retried`() {
        grant()
        // The server is down at first: nothing listens on this port yet.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(WeatherService.BASE_URL_PROPERTY, "http://127.0.0.1:$port")
        val session = newSession()
        session.start()
        ride(1)
        // The failure is logged and no weather is kept.
        waitFor { "날씨 받아오기 실패" in RideLog.readText() }
        assertNull(session.weather)

        System.setProperty(WeatherService.BASE_URL_PROPERTY, stub.url)
        // Even with the stub reachable, no retry comes within the next 60 device seconds.
        ride(60)
        idle()
        assertNull(session.weather)
        // The retry comes within the following 60 seconds.
        ride(60)
        waitFor { session.weather != null }
        // The stub's values for this location are 16.2 °C and weather code 61, which the session
        // counts as rain.
        assertEquals(16.2, session.weather!!.temperature, 0.01)
        assertEquals(61, session.weather!!.code)
        assertTrue(session.isRainingNow)
    }

    @Test
    fun `rain and night lower the limit, seconds over it are counted while running`() {
        grant()
        val settings = RideSettings(app)
        settings.overspeedLimitKmh = 25.0
        // Night slowdown is off, so rain alone lowers the 25 km/h limit.
        settings.nightSlowdown = false
        val session = RideSession(app, settings)
        session.start()
        ride(1)
        waitFor { session.isRainingNow }
        assertEquals(listOf(SlowdownReason.RAIN), session.slowdownReasons)
        // With rain, the limit drops from 25 to 20 km/h.
        assertEquals(20.0, session.effectiveOverspeedLimit!!, 0.01)

        settings.rainSlowdown = false
        settings.nightSlowdown = true
        // The clock set in setUp counts as night, and night alone also brings the limit to 20.
        assertTrue(session.isNightNow)
        assertEquals(listOf(SlowdownReason.NIGHT), session.slowdownReasons)
        assertEquals(20.0, session.effectiveOverspeedLimit!!, 0.01)

        // 8 m/s is 28.8 km/h, over the lowered limit.
        ride(8, speed = 8.0)
        val over = session.overspeedSeconds
        // Eight samples over the limit give between 4 and 8 counted seconds, which leaves room for
        // samples that arrive before counting begins.
        assertTrue("$over", over in 4.0..8.0)
        assertTrue(session.overspeedHighlighted)
        session.pause()
        ride(5, speed = 8.0)
        // Seconds over the limit stop counting while paused, even at 28.8 km/h.
        assertEquals(over, session.overspeedSeconds, 0.0)
    }
}
