/*
 * Maps launcher shortcut intent actions to in-app destinations. Each entry pairs its intent action
 * with the shortcut ID that is reported back to the system.
 */
package kr.belrodex.speedometer

import android.content.Intent

enum class QuickAction(
    val intentAction: String,
    val shortcutId: String,
) {
    START_RIDE("app.skyup.belrodex.startRide", "startRide"),
    HISTORY("app.skyup.belrodex.history", "history"),
    MAP_MODE("app.skyup.belrodex.mapMode", "mapMode"),
    SETTINGS("app.skyup.belrodex.settings", "settings"),
    ;

    companion object {
        fun fromIntentAction(action: String?): QuickAction? =
            entries.find { it.intentAction == action }

        fun fromLaunch(action: String?, flags: Int): QuickAction? {
            // Intents replayed from recents carry this flag and are ignored, so reopening the task
            // does not run the shortcut again.
            if (flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) return null
            return fromIntentAction(action)
        }
    }
}
