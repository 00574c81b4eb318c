/*
 * Maps a nullable battery percent and a charging flag to icon visuals: a fill fraction in quarter
 * steps and a tint color.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.ui.graphics.Color

object BatteryVisuals {
    fun fillFraction(level: Int?, isCharging: Boolean): Float {
        if (level == null) return 0f
        if (isCharging) return 1f
        // Levels round down to a quarter, so 80 gives 0.75; values below 25 or above 100 give 0.
        return when (level) {
            in 95..100 -> 1f
            in 75..94 -> 0.75f
            in 50..74 -> 0.5f
            in 25..49 -> 0.25f
            else -> 0f
        }
    }

    fun iconColor(level: Int?, isCharging: Boolean): Color = when {
        // Charging takes precedence over level, and a null level counts as 0, so it gets the
        // lowest-level color.
        isCharging -> Color(0.22f, 0.86f, 0.36f)
        (level ?: 0) <= 10 -> Color(1f, 0.25f, 0.21f)
        (level ?: 0) <= 20 -> Color(1f, 0.74f, 0.04f)
        else -> Color.White
    }
}
