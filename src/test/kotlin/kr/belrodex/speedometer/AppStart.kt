package kr.belrodex.speedometer

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import java.time.Instant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Robolectric plays the device, its clock set to the current time.
 * Android creates BelroDexApp from the manifest and launches MainActivity through the launcher
 * intent (with -Dstart.action=startRide, history, mapMode or settings, the shortcut's intent);
 * location is granted, the fixes of -Dstart.fixes="lat,lon,kmh;..." arrive one a second as the GPS
 * would give them, the main thread runs a few seconds more, and the screen is written as a PNG
 * (-Dstart.png, default target/app-start.png) whose path is printed. The app's classes are
 * instrumented so that their wall clock runs on the device's clock, as SystemClock does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi", instrumentedPackages = ["kr.belrodex.core", "kr.belrodex.speedometer"])
class AppStart {
    @Test
    fun start() {
        // The device's clock shows the current time, as a phone's does (Robolectric starts it at 1970).
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
        )
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("start.action")?.let { id ->
            launch.action = QuickAction.entries.first { it.shortcutId == id }.intentAction
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        val fixes = System.getProperty("start.fixes").orEmpty().split(';').filter { it.isNotBlank() }
        fixes.forEach { fix ->
            val (lat, lon, kmh) = fix.split(',').map { it.trim().toDouble() }
            locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = lon
                speed = (kmh / 3.6).toFloat()
                accuracy = 5f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            looper.idleFor(Duration.ofSeconds(1))
        }
        // Background work such as the weather fetch runs on real threads: give it real time to
        // hand its results to the main thread.
        repeat(20) {
            Thread.sleep(100)
            looper.idle()
        }
        // At least six seconds in all, so the splash has gone.
        looper.idleFor(Duration.ofSeconds(maxOf(1L, 6L - fixes.size)))
        val root = activity.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        val out = File(System.getProperty("start.png") ?: "target/app-start.png").absoluteFile
        out.parentFile?.mkdirs()
        out.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $out")
    }
}
