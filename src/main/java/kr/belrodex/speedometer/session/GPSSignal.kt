package kr.belrodex.speedometer.session

/** GPS 신호 강도. */
enum class GPSSignal {
    /**
     * Declared from weakest to strongest, so ordinal order follows signal strength.
     */
    NONE,
    WEAK,
    GOOD,
}
