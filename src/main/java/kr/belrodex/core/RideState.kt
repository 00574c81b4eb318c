/*
 * Serializable set of three ride states; kotlinx.serialization encodes each by its constant name
 * by default.
 */
package kr.belrodex.core

import kotlinx.serialization.Serializable

@Serializable
enum class RideState {
    IDLE,
    RUNNING,
    PAUSED,
}
