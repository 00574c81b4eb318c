package kr.belrodex.core

/** 작동 중인 과속 감소 원인. */
enum class SlowdownReason(val rawValue: String) {
    /**
     * Declaration order sets the order that SpeedSlowdown.ordered returns.
     */
    RAIN("rain"),
    NIGHT("night");
}
