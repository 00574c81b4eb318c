package kr.belrodex.core

/** 모션 샘플 한 개 — 시각, 사용자 가속도, 중력. */
data class MotionSample(
    /** 시각(초) */
    val time: Double,
    /** 중력을 뺀 사용자 가속도 */
    val userAcceleration: Vec3,
    /** 중력 가속도 */
    val gravity: Vec3,
)
