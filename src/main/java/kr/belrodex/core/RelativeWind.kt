package kr.belrodex.core

import kotlin.math.PI
import kotlin.math.cos

/**
 * 주행 방위에 대한 상대 바람 — 상대 풍향, 맞바람 성분, 바람 구분.
 */
class RelativeWind(
    speed: Double,
    /** 바람이 오는 쪽 절대 풍향(도) */
    fromDegrees: Double,
    /** 주행 방위(도) */
    headingDegrees: Double,
) {
    /** 바람 구분 */
    enum class Kind { HEADWIND, TAILWIND, CROSSWIND, CALM }

    val speed: Double

    /** 진행 방향 기준 바람 출처(° — 0=전방, 90=우, 180=후방, 270=좌) */
    val relativeFromDegrees: Double

    /** +가 맞바람, −가 뒷바람 */
    val headwindComponent: Double

    val kind: Kind

    init {
        val modulo = 360.0
        // Kotlin's Double % keeps the sign of the dividend, so adding 360 and taking % again lands
        // in [0, 360). Example: from 10°, heading 350° gives 20°.
        val relative = ((fromDegrees - headingDegrees) % modulo + modulo) % modulo
        // A negative speed is clamped to 0, which makes the wind CALM with a zero component.
        this.speed = maxOf(0.0, speed)
        this.relativeFromDegrees = relative
        this.headwindComponent = this.speed * cos(PI * relative / 180)

        // Folds left and right into 0 to 180, e.g. 300° becomes 60° off axis.
        val offAxis = if (relative > 180) modulo - relative else relative
        kind = when {
            // Calm is tested first, so light wind is CALM whatever its direction. The sector
            // bounds are inclusive: exactly 60° is a headwind and 120° a tailwind.
            this.speed < calmSpeed -> Kind.CALM
            offAxis <= sectorHalfWidth -> Kind.HEADWIND
            offAxis >= 180 - sectorHalfWidth -> Kind.TAILWIND
            else -> Kind.CROSSWIND
        }
    }

    /**
     * Compares derived values, so different heading and wind pairs with the same relative angle
     * and speed are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is RelativeWind &&
            kind == other.kind &&
            headwindComponent == other.headwindComponent &&
            relativeFromDegrees == other.relativeFromDegrees &&
            speed == other.speed

    override fun hashCode(): Int {
        var result = kind.hashCode()
        result = 31 * result + headwindComponent.hashCode()
        result = 31 * result + relativeFromDegrees.hashCode()
        result = 31 * result + speed.hashCode()
        return result
    }

    override fun toString(): String =
        "RelativeWind(kind=$kind, headwindComponent=$headwindComponent, " +
            "relativeFromDegrees=$relativeFromDegrees, speed=$speed)"

    companion object {
        /** 이 풍속 미만이면 무풍 */
        const val calmSpeed = 1.0

        /** 맞바람으로 묶는 반폭(°), 대칭으로 뒷바람 — 그 사이가 옆바람 */
        const val sectorHalfWidth = 60.0
    }
}
