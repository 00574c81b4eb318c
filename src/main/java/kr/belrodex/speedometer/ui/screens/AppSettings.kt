/*
 * Opens system settings screens for the app: its details page, or the location page with a
 * fallback to the details page; launch errors are swallowed, so a failed open does nothing.
 */
package kr.belrodex.speedometer.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object AppSettings {
    fun open(context: Context) {
        // NEW_TASK allows starting from a non-Activity context.
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null)
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    fun openLocationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Fall back to the app's details page when location settings can't be opened
        if (runCatching { context.startActivity(intent) }.isFailure) open(context)
    }
}
