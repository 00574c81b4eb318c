/*
 * Holds the rider's settings, each read once from the "belrodex" preferences file at construction
 * and exposed as a Compose-observable property through the Stored delegate, which writes every
 * real change straight back. A separate device-only file keeps the notification-permission flag,
 * read and written directly with no observable state. The instance methods pass the current
 * settings to the companion's functions, which hand the slowdown and limit rules to SpeedSlowdown.
 * Those functions can also be called without an instance.
 */
package kr.belrodex.speedometer.session

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import kotlin.reflect.KProperty
import kr.belrodex.core.RideUnit
import kr.belrodex.core.SlowdownReason
import kr.belrodex.core.SpeedSlowdown
import kr.belrodex.speedometer.i18n.AppLanguage

class RideSettings(context: Context) {
    private val prefs = preferences(context)
    private val devicePrefs = context.applicationContext.getSharedPreferences(
        "belrodex-device",
        Context.MODE_PRIVATE,
    )

    /**
     * Initial values are read only here, so later writes to the same file by other code are not
     * reflected in these properties.
     */
    var speedTheme by Stored(SpeedTheme.fromRawValue(prefs.getString(SpeedTheme.storageKey, null))) {
        putString(SpeedTheme.storageKey, it.rawValue)
    }
    var overspeedEnabled by Stored(prefs.getBoolean(overspeedEnabledKey, true)) {
        putBoolean(overspeedEnabledKey, it)
    }
    /**
     * The limit is saved as a Float, so a Double such as 20.1 comes back with Float precision.
     * With no saved value it starts at 20.0.
     */
    var overspeedLimitKmh by Stored(prefs.getFloat(overspeedLimitKey, defaultOverspeedLimit.toFloat()).toDouble()) {
        putFloat(overspeedLimitKey, it.toFloat())
    }
    var rainSlowdown by Stored(prefs.getBoolean(rainSlowdownKey, true)) {
        putBoolean(rainSlowdownKey, it)
    }
    var nightSlowdown by Stored(prefs.getBoolean(nightSlowdownKey, true)) {
        putBoolean(nightSlowdownKey, it)
    }
    var usesFahrenheit by Stored(prefs.getBoolean(fahrenheitKey, false)) {
        putBoolean(fahrenheitKey, it)
    }
    var showsCompass by Stored(prefs.getBoolean(showsCompassKey, true)) {
        putBoolean(showsCompassKey, it)
    }
    var mapNorthUp by Stored(prefs.getBoolean(mapNorthUpKey, false)) {
        putBoolean(mapNorthUpKey, it)
    }
    var unit by Stored(RideUnit.fromRawValue(prefs.getString(RideUnit.storageKey, null))) {
        putString(RideUnit.storageKey, it.rawValue)
    }
    /**
     * A missing value falls back to AppLanguage.SYSTEM_VALUE. AppLanguage.use runs only when the
     * value changes, not when the value is first loaded here.
     */
    var language by Stored(prefs.getString(AppLanguage.STORAGE_KEY, null) ?: AppLanguage.SYSTEM_VALUE, afterChange = { AppLanguage.use(it) }) {
        putString(AppLanguage.STORAGE_KEY, it)
    }

    internal var powerSaving by Stored(prefs.getBoolean(powerSavingKey, false)) {
        putBoolean(powerSavingKey, it)
    }

    // Kept in the device-only preferences file.
    internal var notificationPermissionAsked: Boolean
        get() = devicePrefs.getBoolean("notificationPermissionAsked", false)
        set(value) {
            devicePrefs.edit { putBoolean("notificationPermissionAsked", value) }
        }

    fun slowdownReasons(raining: Boolean, night: Boolean): List<SlowdownReason> =
        slowdownReasons(overspeedEnabled, rainSlowdown, raining, nightSlowdown, night)

    /**
     * The result comes from SpeedSlowdown, given the stored limit, the enabled flag, the reasons
     * with duplicates removed, and unit.kmh(1.0).
     */
    fun effectiveOverspeedLimit(reasons: Collection<SlowdownReason>): Double? =
        effectiveOverspeedLimit(overspeedEnabled, overspeedLimitKmh, reasons, unit)

    internal fun saveLastCoordinate(latitude: Double, longitude: Double) {
        // Saved as one string such as "37.5,127.0". Double's string form never contains a comma,
        // so splitting on a comma when loading recovers both parts.
        prefs.edit { putString("lastCoordinate", "$latitude,$longitude") }
    }

    internal fun loadLastCoordinate(): Pair<Double, Double>? {
        val parts = (prefs.getString("lastCoordinate", null) ?: return null).split(",")
        // Malformed text such as "37.5" or "1,2,3" yields null instead of throwing.
        if (parts.size != 2) return null
        val latitude = parts[0].toDoubleOrNull() ?: return null
        val longitude = parts[1].toDoubleOrNull() ?: return null
        // Values outside the coordinate ranges, for example latitude 95.0, are rejected as a whole
        // and also yield null.
        return if (latitude in -90.0..90.0 && longitude in -180.0..180.0) latitude to longitude else null
    }

    // Compose-observable value that is written to prefs on every change.
    private inner class Stored<T>(
        initial: T,
        private val afterChange: (T) -> Unit = {},
        private val save: SharedPreferences.Editor.(T) -> Unit,
    ) {
        private val state = mutableStateOf(initial)

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = state.value

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // Setting an equal value is a no-op: there is no preference write, no state change and
            // no afterChange call.
            if (state.value == value) return
            state.value = value
            // The edit runs before afterChange, so the new value is already queued for saving when
            // the callback sees it.
            prefs.edit { save(value) }
            afterChange(value)
        }
    }

    companion object {
        const val overspeedEnabledKey = "overspeedEnabled"
        const val overspeedLimitKey = "overspeedLimitKmh"
        const val rainSlowdownKey = "rainSlowdown"
        const val nightSlowdownKey = "nightSlowdown"
        const val powerSavingKey = "powerSaving"
        const val fahrenheitKey = "usesFahrenheit"
        const val showsCompassKey = "showsCompass"
        const val mapNorthUpKey = "mapNorthUp"
        const val defaultOverspeedLimit = 20.0
        val overspeedRange = 5.0..60.0
        val slowdownPercentText get() = "${SpeedSlowdown.percent}%"

        fun preferences(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences("belrodex", Context.MODE_PRIVATE)

        fun slowdownReasons(
            enabled: Boolean,
            rainSlowdown: Boolean,
            raining: Boolean,
            nightSlowdown: Boolean,
            night: Boolean,
        ): List<SlowdownReason> = SpeedSlowdown.ordered(
            SpeedSlowdown.activeReasons(enabled, rainSlowdown, raining, nightSlowdown, night),
        )

        fun effectiveOverspeedLimit(
            enabled: Boolean,
            limitKmh: Double,
            reasons: Collection<SlowdownReason>,
            unit: RideUnit,
        ): Double? = SpeedSlowdown.effectiveLimitKmh(limitKmh, enabled, reasons.toSet(), unit.kmh(1.0))

        /**
         * Null on either side counts as not over the limit. The comparison is strict, so a speed
         * of 20.0 against a limit of 20.0 is false.
         */
        fun isOverspeed(speedKmh: Double?, limit: Double?): Boolean =
            speedKmh != null && limit != null && speedKmh > limit
    }
}
