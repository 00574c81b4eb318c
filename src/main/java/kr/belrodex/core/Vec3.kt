/*
 * Immutable 3D vector maths for acceleration, gravity and travel axes. `length` is derived from
 * `dot`, and `normalized` divides by `length`, falling back to the shared `zero` vector when the
 * length is not positive.
 */
package kr.belrodex.core

import kotlin.math.sqrt

/** 3차원 벡터 — 가속도·중력·진행 축. */
data class Vec3(val x: Double, val y: Double, val z: Double) {
    /**
     * Recomputed on every read as the square root of the self dot product.
     */
    val length: Double
        get() = sqrt(dot(this))

    /** 단위 벡터. 길이가 0이면 영벡터를 그대로 돌려준다. */
    val normalized: Vec3
        get() = length.let { if (it > 0) this * (1.0 / it) else zero }

    fun dot(other: Vec3): Double = x * other.x + y * other.y + z * other.z

    operator fun plus(other: Vec3) = Vec3(x + other.x, y + other.y, z + other.z)

    operator fun minus(other: Vec3) = Vec3(x - other.x, y - other.y, z - other.z)

    operator fun times(scale: Double) = Vec3(x * scale, y * scale, z * scale)

    companion object {
        val zero = Vec3(0.0, 0.0, 0.0)
    }
}
