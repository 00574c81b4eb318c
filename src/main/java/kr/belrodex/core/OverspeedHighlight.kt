package kr.belrodex.core

/**
 * 초과속도 강조의 히스테리시스 모델. 초과속도 판정이 흔들려도 강조가 깜빡거리지
 * 않도록 켜짐/꺼짐을 각각 지연해 뒤집는다.
 *
 * 조건이 상태와 반대인 채 지연 이상 유지되면 상태를 뒤집고, 조건이 상태와
 * 같아지면 대기를 비운다.
 */
class OverspeedHighlight {
    var isOn = false
        private set

    /** 상태와 반대 조건이 이 시각부터 유지되고 있다. 조건이 상태와 같아지면 비운다. */
    private var pendingSince: Double? = null

    /** 모든 상태를 비운다. */
    fun reset() {
        isOn = false
        pendingSince = null
    }

    /**
     * [at] 시각의 입력을 처리해 초과속도 강조 여부를 돌려준다.
     * [enabled]가 false면 조건을 무시하고 꺼진다. 유한하지 않은 시각은 상태를 바꾸지 않고,
     * 대기 시작보다 이른 시각은 대기를 새로 시작한다.
     */
    fun update(isOverspeed: Boolean, enabled: Boolean = true, at: Double): Boolean {
        if (!enabled) { reset(); return false }
        // A non-finite time leaves both the state and the pending start untouched.
        if (at.isInfinite() || at.isNaN()) return isOn
        if (isOverspeed == isOn) {
            pendingSince = null
            return isOn
        }
        val since = pendingSince
        // The first opposing sample only starts the timer. A time earlier than the pending start
        // restarts the wait.
        if (since == null || at < since) {
            pendingSince = at
            return isOn
        }
        // Example: off, with overspeed first seen at t=10, it turns on at t≥12. Turning off then
        // needs 1 s.
        val delay = if (isOn) offDelay else onDelay
        if (at - since >= delay) {
            isOn = !isOn
            pendingSince = null
        }
        return isOn
    }

    /**
     * Equality includes the pending start, so equal models respond the same to the next input.
     */
    override fun equals(other: Any?): Boolean =
        other is OverspeedHighlight &&
            other.isOn == isOn &&
            other.pendingSince == pendingSince

    override fun hashCode(): Int =
        isOn.hashCode() * 31 + (pendingSince?.hashCode() ?: 0)

    companion object {
        /** 켜지기 전에 조건이 이 초만큼 유지돼야 한다. */
        const val onDelay = 2.0

        /** 꺼지기 전에 조건이 이 초만큼 유지돼야 한다. */
        const val offDelay = 1.0
    }
}
