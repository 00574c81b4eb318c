package kr.belrodex.speedometer.service

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * 주행 알림을 띄우고([start]) 갱신하고([update]) 거둔다([end]).
 *
 * 알림은 [RideForegroundService]가 포그라운드 알림으로 들고 있는다. 절전 모드에서는 상태가 바뀐
 * 갱신(changed = true)만 바로 반영하고, 나머지는 [SAVING_INTERVAL_MS]마다 한 번 반영한다.
 */
class RideNotificationController(context: Context) {
    private val appContext = context.applicationContext
    private val manager = NotificationManagerCompat.from(appContext)
    private val serviceIntent = Intent(appContext, RideForegroundService::class.java)
    private var powerSaving = false
    private var lastPostAt = 0L

    /** 주행 알림이 떠 있는지. */
    var isRunning = false
        private set

    fun start(state: RideNotificationState) {
        if (isRunning) return
        isRunning = true
        post(state)
        ContextCompat.startForegroundService(appContext, serviceIntent)
    }

    fun update(state: RideNotificationState, changed: Boolean = false) {
        if (!isRunning) return
        if (!changed && powerSaving && SystemClock.elapsedRealtime() - lastPostAt < SAVING_INTERVAL_MS) return
        post(state)
    }

    fun end() {
        if (!isRunning) return
        isRunning = false
        RideForegroundService.latest = null
        appContext.stopService(serviceIntent)
        manager.cancel(RideForegroundService.NOTIFICATION_ID)
    }

    fun setPowerSaving(on: Boolean) {
        powerSaving = on
    }

    private fun post(state: RideNotificationState) {
        val notification = RideForegroundService.build(appContext, state)
        RideForegroundService.latest = notification
        lastPostAt = SystemClock.elapsedRealtime()
        // Without the notification permission the system drops the post; the service still runs.
        manager.notify(RideForegroundService.NOTIFICATION_ID, notification)
    }

    private companion object {
        const val SAVING_INTERVAL_MS = 5_000L
    }
}
