/*
 * Maps a speed to a gauge fraction clamped to 0..1, so null, infinite or NaN speeds read as zero.
 */
package kr.belrodex.speedometer.ui.components

object GaugeSpeed {
    const val MAX_SPEED = 60.0
    const val START_ANGLE = 150.0
    const val SWEEP = 240.0
    fun fraction(speedKmh: Double?, maxSpeed: Double = MAX_SPEED): Double =
        if (speedKmh == null || speedKmh.isInfinite() || speedKmh.isNaN()) 0.0
        else (speedKmh / maxSpeed).coerceIn(0.0, 1.0)
}
