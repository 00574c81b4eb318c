/*
 * Holds at most one pending quick action as Compose state, so readers recompose when an action is
 * submitted.
 */
package kr.belrodex.speedometer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class QuickActionRouter {
    var pending: QuickAction? by mutableStateOf(null)
        private set

    fun submit(action: QuickAction) {
        pending = action
    }

    /**
     * Returns the action and clears it, so each one is consumed once; a second submit before this
     * overwrites the first.
     */
    fun take(): QuickAction? = pending.also { pending = null }
}
