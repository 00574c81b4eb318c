/*
 * Drives the ride screen the way a user would, by tapping the start label, then reads it back
 * through Compose semantics and drawn pixels. GPS samples go through the shadow LocationManager on
 * the main thread. Expected values come from the app-wide session's snapshot and settings, so the
 * screen is compared with the numbers the session holds. Native graphics draw the screenshots, so
 * colours can be matched against RideStyle's exact ARGB values.
 */
package kr.belrodex.speedometer.ui.screens

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kr.belrodex.core.RideState
import kr.belrodex.speedometer.BelroDexApp
import kr.belrodex.speedometer.MainActivity
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.session.SpeedTheme
import kr.belrodex.speedometer.ui.components.RideStat
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.SpeedAccessibility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock

/** 주행 화면을 앱 그대로(MainActivity와 앱의 RideSession) 띄우고, 위치는 LocationManager로 넣는다. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RideScreenTest {
    /**
     * Launches MainActivity before each test, and the tests then act on its window and Compose
     * tree.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Read through the app each time, so this is the session the screen shows.
     */
    private val session get() = BelroDexApp.session
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Grows across ride() calls within a test, so the route continues from where it stopped.
     */
    private var northMeters = 0.0

    private fun grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Asked on the main thread after the grant, so the session sees the permissions as
        // granted.
        rule.runOnIdle { session.requestLocationPermission() }
    }

    /**
     * GPS fixes heading north at [speed] m/s. The session stamps fixes with the wall clock, so they
     * are 0.25 s of real time apart; the device clock moves 1 s a fix for the overspeed delay.
     */
    private fun ride(fixes: Int, speed: Float) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        repeat(fixes) {
            Thread.sleep(250)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            // A quarter second of real time at this speed, so 8 m/s moves 2 m a sample.
            northMeters += speed / 4.0
            val fix = Location(LocationManager.GPS_PROVIDER).apply {
                // 111 320 m make one degree of latitude.
                latitude = 37.5 + northMeters / 111_320.0
                longitude = 127.0
                this.speed = speed
                accuracy = 5f
                bearing = 0f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
            // Delivered on the main thread after pending work has run.
            rule.runOnIdle { shadowOf(manager).simulateLocation(fix) }
        }
        rule.waitForIdle()
    }

    private fun startRide() {
        rule.onNodeWithText(L("시작")).performClick()
        rule.runOnIdle { assertEquals(RideState.RUNNING, session.snapshot.state) }
    }

    /** The window as drawn, cropped to [node]'s bounds when one is given. */
    private fun screenshot(node: String? = null): Bitmap {
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Without a node, the whole window is returned. With one, the drawing is cropped to the
        // node's window bounds, truncated to whole pixels.
        val bounds = node?.let { rule.onNodeWithContentDescription(it).fetchSemanticsNode().boundsInWindow }
            ?: return bitmap
        return Bitmap.createBitmap(
            bitmap, bounds.left.toInt(), bounds.top.toInt(), bounds.width.toInt(), bounds.height.toInt(),
        )
    }

    /**
     * The accessibility state description of the node with this content description.
     */
    private fun state(description: String) =
        rule.onNodeWithContentDescription(description).fetchSemanticsNode().config[SemanticsProperties.StateDescription]

    @Test
    fun idleShowsStartAndThePermissionNoticeWhenLocationIsDenied() {
        // The app asked for location on its first appearance; the answer is a denial.
        rule.waitForIdle()
        // The request MainActivity made when it first appeared.
        val request = shadowOf(rule.activity).lastRequestedPermission
        rule.runOnIdle {
            // Every requested permission is answered as denied.
            rule.activity.onRequestPermissionsResult(
                request.requestCode,
                request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
            )
        }
        rule.runOnIdle { assertEquals(LocationAuthorization.DENIED, session.locationAuthorization) }
        rule.onNodeWithText(L("시작")).assertExists()
        // onFirst is used because the notice text may match more than one node.
        rule.onAllNodes(hasText(L("위치 접근이 꺼져 있습니다"))).onFirst().assertExists()
        rule.onAllNodes(hasText(L("설정 열기"))).onFirst().assertExists()
    }

    @Test
    fun fixesShowSpeedDistanceAndTime() {
        grantLocation()
        startRide()
        rule.runOnIdle { session.settings.overspeedEnabled = false }
        ride(fixes = 6, speed = 8f)
        val snapshot = session.snapshot
        assertTrue(snapshot.currentSpeedKmh > 0 && snapshot.distanceMeters > 0 && snapshot.movingTime > 0)
        val unit = session.settings.unit
        // Each stat's state description is built from the snapshot the same way the screen builds
        // it: the spoken speed, the distance text with its spoken unit, and the spoken moving
        // time.
        assertEquals(SpeedAccessibility.value(snapshot.currentSpeedKmh, unit), state(L("현재 속도")))
        assertEquals("${unit.distanceText(snapshot.distanceMeters)} ${L(unit.spokenUnitKey)}", state(L("거리")))
        assertEquals(RideStat.spokenDuration(snapshot.movingTime), state(L("시간")))
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun mapThemeDrawsTheRoute() {
        rule.runOnIdle { session.settings.speedTheme = SpeedTheme.MAP }
        grantLocation()
        startRide()
        // The position marker and the selected theme are drawn in the accent colour too, so the
        // route shows as the accent pixels the ride adds.
        fun accentPixels() = screenshot(L("지도")).let { image ->
            IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
                .count { it == RideStyle.accent.toArgb() }
        }
        // One sample first, so the marker is already drawn when the baseline is counted.
        ride(fixes = 1, speed = 24f)
        val beforeRoute = accentPixels()
        // 30 samples at 24 m/s add 6 m each, 180 m of route in all, which must add more than 200
        // accent pixels.
        ride(fixes = 30, speed = 24f)
        assertTrue(accentPixels() - beforeRoute > 200)
    }

    @Test
    fun overspeedTurnsTheHighlightOn() {
        // Set before the ride starts, so the 20 km/h limit applies from the first sample.
        rule.runOnIdle { session.settings.overspeedLimitKmh = 20.0 }
        grantLocation()
        startRide()
        // The screen's left edge, inside the dashboard's padding.
        fun edge() = screenshot().let { it.getPixel(2, it.height / 2) }
        // Before riding, the edge shows the normal background.
        assertEquals(RideStyle.background.toArgb(), edge())
        // 15 m/s is 54 km/h, well over 20.
        ride(fixes = 6, speed = 15f)
        rule.runOnIdle { assertTrue(session.overspeedHighlighted) }
        // One second on the Compose clock lets the background change reach the drawing before the
        // pixel is read.
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(RideStyle.overspeedBackground.toArgb(), edge())
    }
}
