/*
 * Bundles ride-control callbacks into a single value for the screens.
 */
package kr.belrodex.speedometer.ui.screens

/**
 * Each defaults to a no-op, so callers pass only what they need.
 */
class RideActions(
    val start: () -> Unit = {},
    val pause: () -> Unit = {},
    val resume: () -> Unit = {},
    val finishAndSave: () -> Unit = {},
    val discard: () -> Unit = {},
    val requestLocation: () -> Unit = {},
    val togglePowerSaving: () -> Unit = {},
    val toggleNorthUp: () -> Unit = {},
    val openSettings: () -> Unit = {}
)
