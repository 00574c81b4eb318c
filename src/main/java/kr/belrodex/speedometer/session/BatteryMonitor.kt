package kr.belrodex.speedometer.session

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.roundToInt

/**
 * 휴대폰 배터리 잔량을 들고 있으면서, 값이 바뀔 때만 알림을 보내는 관찰기입니다.
 *
 * 시스템 브로드캐스트(`ACTION_BATTERY_CHANGED`)를 생성 시점에 등록해 수신합니다.
 */
class BatteryMonitor(context: Context) {
    /** 배터리 잔량이나 충전 중 여부가 이전 값과 달라졌을 때만 호출됩니다(0~100 / 충전 여부). */
    var onChange: ((level: Int?, isCharging: Boolean) -> Unit)? = null

    /** 0~100. 아직 읽지 못했으면 `null`. Compose 상태이므로 읽는 쪽이 자동으로 다시 그려집니다. */
    var level by mutableStateOf<Int?>(null)
        private set

    /** 충전기에 꽂혀 있는지. */
    var isCharging by mutableStateOf(false)
        private set

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { updateValues(it) }
        }
    }

    init {
        context.applicationContext.registerReceiver(
            receiver,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )?.let { updateValues(it) } // 등록 시 돌려받은 sticky 인텐트로 현재 값을 바로 채웁니다.
    }

    private fun updateValues(intent: Intent) {
        val rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Scale is read, not assumed to be 100: rawLevel 37 with scale 50 gives 74. A missing
        // extra gives null rather than a made-up percentage.
        val newLevel = if (rawLevel >= 0 && scale > 0) {
            (rawLevel * 100.0 / scale).roundToInt()
        } else {
            null
        }

        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        // FULL also counts as charging, so the flag stays true once the battery tops out.
        val newCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL

        // 값이 실제로 안 바뀌었으면 콜백을 부르지 않습니다.
        if (newLevel != level || newCharging != isCharging) {
            // Both values are set before onChange runs, so a callback that reads them sees the new
            // state.
            level = newLevel
            isCharging = newCharging
            onChange?.invoke(newLevel, newCharging)
        }
    }
}
