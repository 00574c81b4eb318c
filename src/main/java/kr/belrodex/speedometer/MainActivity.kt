/*
 * Hosts the Compose UI for the app-wide ride session and connects it to Android: launcher shortcut
 * intents go to a QuickActionRouter, and location permission requests are handled here. The
 * session gets a requester lambda. Before it opens the system dialog, the lambda records the
 * permissions, the rationale state and a start time. The launcher callback then reports all three
 * to the session and clears them. Compose effects keep the window's keep-screen-on flag and
 * brightness in step with session state. onStart and onStop tell the session whether the app is
 * visible.
 */
package kr.belrodex.speedometer

import android.Manifest
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.core.app.ActivityCompat
import kr.belrodex.speedometer.session.RideLog
import kr.belrodex.speedometer.session.RideSession

class MainActivity : ComponentActivity() {

    private val session: RideSession
        get() = BelroDexApp.session

    /**
     * Captured just before the dialog opens so the session receives both the before and after
     * rationale values for fine location.
     */
    private var rationaleBeforeRequest = false
    private var requestedPermissions: Array<String> = emptyArray()
    private var requestedAt: Long = 0L
    private val quickActions = QuickActionRouter()

    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        val requested = requestedPermissions.ifEmpty { result.keys.toTypedArray() }
        // Zero means requestPermissions recorded no start time, so Long.MAX_VALUE is reported
        // instead of a meaningless difference.
        val durationMs = if (requestedAt > 0L) SystemClock.elapsedRealtime() - requestedAt else Long.MAX_VALUE
        session.onPermissionsResult(
            requested = requested,
            locationRationaleBefore = rationaleBeforeRequest,
            locationRationaleAfter = locationRationale(),
            elapsedMillis = durationMs,
        )
        // Clearing these makes a later result with no recorded request fall back to the result's
        // own keys and the maximum duration.
        requestedPermissions = emptyArray()
        requestedAt = 0L
        rationaleBeforeRequest = false
    }

    /**
     * Held as a single instance so onDestroy can check by identity whether the session still holds
     * this activity's requester.
     */
    private val requestPermissions: (Array<String>) -> Unit = { permissions ->
        requestedPermissions = permissions
        rationaleBeforeRequest = locationRationale()
        requestedAt = SystemClock.elapsedRealtime()
        permissionLauncher.launch(permissions)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )

        super.onCreate(savedInstanceState)
        // Installed again on every creation, so after recreation the session calls the live
        // activity's launcher.
        session.permissionRequester = requestPermissions

        // A restored instance skips this, so the shortcut that first launched the activity is not
        // submitted a second time.
        if (savedInstanceState == null) handleQuickAction(intent)

        setContent {
            val keepScreenOn = session.keepScreenOn
            // Keyed on the value, so the window flag is touched only when keepScreenOn changes.
            LaunchedEffect(keepScreenOn) {
                if (keepScreenOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
            val screenBrightness = session.screenBrightness
            LaunchedEffect(screenBrightness) {
                val attrs = window.attributes
                // A null brightness falls back to BRIGHTNESS_OVERRIDE_NONE, which hands control
                // back to the system setting.
                attrs.screenBrightness =
                    screenBrightness ?: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                // Assigning the attributes back is what makes the window apply the new brightness.
                window.attributes = attrs
            }
            BelroDexRoot(session, quickActions)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleQuickAction(intent)
    }

    private fun handleQuickAction(intent: Intent?) {
        // A missing intent, a launch from recents or an unknown action returns here with no
        // effect.
        val action = QuickAction.fromLaunch(intent?.action, intent?.flags ?: 0) ?: return
        RideLog.log(RideLog.Category.UI, "바로가기 수신: ${action.shortcutId}")
        // Resetting the stored intent to ACTION_MAIN keeps later getIntent reads from seeing the
        // shortcut action again.
        setIntent(Intent(intent).setAction(Intent.ACTION_MAIN))
        quickActions.submit(action)
        // Usage reporting is best effort: the service may be absent, and runCatching swallows any
        // exception.
        runCatching {
            getSystemService(ShortcutManager::class.java)?.reportShortcutUsed(action.shortcutId)
        }
    }

    override fun onStart() {
        super.onStart()
        session.appBecameActive(true)
    }

    override fun onStop() {
        session.appBecameActive(false)
        super.onStop()
    }

    override fun onDestroy() {
        // A newer activity may already have replaced the requester, so it is cleared only while it
        // is still this one.
        if (session.permissionRequester === requestPermissions) {
            session.permissionRequester = null
            // On a configuration change the recreated activity installs its own requester, so only
            // a finishing activity tells the session the request is abandoned.
            if (isFinishing) session.permissionRequestAbandoned()
        }
        super.onDestroy()
    }

    private fun locationRationale(): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )

    companion object {
        // Lives in the companion, so it is shared across activity instances and survives
        // recreation within the process.
        internal var splashShown = false
    }
}
