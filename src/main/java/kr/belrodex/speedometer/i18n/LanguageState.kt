package kr.belrodex.speedometer.i18n

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 언어 관련 스냅샷 상태.
 *
 * [stored]는 사용자가 고른 언어 코드를 담으며, null이면 시스템 언어를 따른다. [systemTick]은
 * 시스템 언어가 바뀔 때마다 증가해, 시스템 언어를 읽는 쪽([AppLanguage.system])이 다시 계산되게 한다.
 */
internal object LanguageState {
    /**
     * Snapshot state, so Compose code reading AppLanguage.current or system recomposes when either
     * value changes.
     */
    var stored: String? by mutableStateOf(null)
    var systemTick by mutableIntStateOf(0)
}
