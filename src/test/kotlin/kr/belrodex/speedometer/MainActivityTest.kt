/*
 * Launches MainActivity under Robolectric as the system would, either from the launcher or from
 * shortcut intents read out of R.xml.shortcuts. It checks the splash, the startRide shortcut, and
 * the draft written when the app goes to the background. launchRideShortcut grants location and
 * switches it on before it builds the activity, so the shortcut's ride can start at once.
 */
package kr.belrodex.speedometer

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.content.Intent
import android.location.LocationManager
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kr.belrodex.core.RideState
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.ui.components.SPLASH_DURATION_MILLIS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.xmlpull.v1.XmlPullParser

/** MainActivity as Android launches it, over the BelroDexApp that the manifest names. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["kr.belrodex.core", "kr.belrodex.speedometer"])
class MainActivityTest {
    /**
     * An empty rule launches nothing. Each test creates its own activity, and the rule only finds
     * the Compose content and drives its clock.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The app shortcuts' intents by shortcut id, read from R.xml.shortcuts as a launcher reads them. */
    private fun shortcutIntents(): Map<String, Intent> {
        val intents = mutableMapOf<String, Intent>()
        // Holds the id of the last shortcut tag seen, so each intent tag is stored under the
        // shortcut that encloses it.
        var id = ""
        app.resources.getXml(R.xml.shortcuts).use { xml ->
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                // Only start tags carry attributes, so text and end tags are skipped.
                if (xml.eventType != XmlPullParser.START_TAG) continue
                // Attributes are read in the Android namespace, where the shortcut XML declares
                // them.
                fun attribute(name: String) = xml.getAttributeValue("http://schemas.android.com/apk/res/android", name)
                when (xml.name) {
                    "shortcut" -> id = attribute("shortcutId")
                    "intent" -> intents[id] = Intent(attribute("action"))
                        .setClassName(attribute("targetPackage"), attribute("targetClass"))
                }
            }
        }
        return intents
    }

    private fun launchRideShortcut(): ActivityController<MainActivity> {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val intent = shortcutIntents().getValue("startRide")
        // setup runs create, start and resume, and waitForIdle lets the composition and the
        // shortcut's work settle before the caller checks state.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { rule.waitForIdle() }
    }

    @Test
    fun launchShowsTheSplashOnceThenTheRideScreen() {
        // The flag outlives a single activity, so it is cleared in case an earlier test already
        // showed the splash.
        MainActivity.splashShown = false
        // While the clock is held, the splash stays until the test moves time on.
        rule.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val splash = L("라이딩바이크 시작 중. 제작 홍길동, 김철수")
            rule.onNodeWithContentDescription(splash).assertExists()
            // Moves one second past the splash's duration, so its removal has taken effect.
            rule.mainClock.advanceTimeBy(SPLASH_DURATION_MILLIS + 1_000)
            rule.onNodeWithContentDescription(splash).assertDoesNotExist()
            rule.onNodeWithText(L("시작")).assertExists()
            // Recreated, the activity doesn't show the splash again.
            scenario.recreate()
            rule.onNodeWithContentDescription(splash).assertDoesNotExist()
        }
    }

    @Test
    fun everyShortcutOpensMainActivityAndStartRideStartsARideOnce() {
        val shortcuts = shortcutIntents()
        assertEquals(setOf("startRide", "history", "mapMode", "settings"), shortcuts.keys)
        shortcuts.values.forEach {
            // Every shortcut resolves through the package manager to MainActivity.
            assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(it, 0)?.activityInfo?.name)
        }
        val activity = launchRideShortcut().get()
        assertEquals(RideState.RUNNING, BelroDexApp.session.state)
        // The shortcut is carried out once: the intent no longer names it.
        assertEquals(Intent.ACTION_MAIN, activity.intent.action)
    }

    @Test
    fun goingToTheBackgroundWritesTheDraft() {
        val controller = launchRideShortcut()
        // The draft file lives in filesDir, and no draft exists right after the ride starts.
        val draft = File(app.filesDir, "ride-in-progress.json")
        assertFalse(draft.exists())
        // Pause then stop sends the activity to the background, which writes the running ride to
        // the draft.
        controller.pause().stop()
        assertTrue(draft.readText().contains("startDate"))
    }
}
