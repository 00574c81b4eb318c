package kr.belrodex.speedometer.ui.components

import kr.belrodex.core.RideFormat

object DigitalSpeed {
    /** Splits the formatted speed into its integer part and its "." fraction part. */
    fun parts(speedKmh: Double?): Pair<String, String> {
        // A missing speed shows a dash placeholder with an empty fraction part.
        if (speedKmh == null) return Pair("\u2013 \u2013", "")
        val text = RideFormat.speed(speedKmh)
        val dot = text.indexOf('.')
        if (dot < 0) return Pair(text, "")
        // The fraction keeps its leading dot, so "12.5" splits into "12" and ".5".
        return Pair(text.substring(0, dot), text.substring(dot))
    }
}
