/*
 * Converts km/h speeds and metre distances into the chosen unit system, supplies its labels and
 * gauge range, and formats values as text. fromRawValue restores a stored choice by its raw string
 * and falls back to METRIC for a null or unknown value.
 */
package kr.belrodex.core

import java.util.Locale
import kotlin.math.max

enum class RideUnit(val rawValue: String) {
    METRIC("metric"),
    IMPERIAL("imperial");

    val id: String get() = rawValue

    val titleKey: String get() = if (this == METRIC) "km/h" else "마일 (mph)"

    val speedLabel: String get() = if (this == METRIC) "km/h" else "mph"

    val distanceLabel: String get() = if (this == METRIC) "km" else "mi"

    val spokenUnitKey: String get() = if (this == METRIC) "킬로미터" else "마일"

    val gaugeMax: Double get() = if (this == METRIC) 60.0 else 40.0

    /**
     * Example: 100 km/h in IMPERIAL is 100 / 1.609344 ≈ 62.1 mph; kmh applies the inverse.
     */
    fun speed(kmh: Double): Double = if (this == METRIC) kmh else kmh / KM_PER_MILE

    fun kmh(fromDisplay: Double): Double = if (this == METRIC) fromDisplay else fromDisplay * KM_PER_MILE

    /**
     * Example: 1609.344 m gives 1.00 mi in IMPERIAL or 1.61 km in METRIC.
     */
    fun distance(meters: Double): Double = (meters / 1000) / (if (this == METRIC) 1.0 else KM_PER_MILE)

    fun speedText(kmh: Double?): String {
        if (kmh == null || !kmh.isFinite()) return "--"
        // Locale.ROOT keeps a dot as decimal separator whatever the device locale; negative values
        // show as 0.0.
        return String.format(Locale.ROOT, "%.1f", max(0.0, speed(kmh)))
    }

    fun distanceText(meters: Double): String {
        val safeMeters = if (meters.isFinite()) meters else 0.0
        return String.format(Locale.ROOT, "%.2f", max(0.0, distance(safeMeters)))
    }

    companion object {
        const val storageKey: String = "unitSystem"
        private const val KM_PER_MILE = 1.609344

        fun fromRawValue(raw: String?): RideUnit =
            entries.firstOrNull { it.rawValue == raw } ?: METRIC
    }
}
