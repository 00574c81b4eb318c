package kr.belrodex.speedometer.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import kr.belrodex.core.RideFormat
import kr.belrodex.speedometer.R
import kr.belrodex.speedometer.i18n.L

/**
 * 주행 중 위치 수신을 이어 가는 포그라운드 서비스(유형: 위치).
 *
 * 주행 알림을 포그라운드 알림으로 들고 있는다. 알림 내용은 [RideNotificationController]가 만들고
 * 갱신하며, 주행이 끝나면 컨트롤러가 서비스를 멈추고 알림을 거둔다.
 */
class RideForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The ride may have ended before the service got to start; then there is nothing to show.
        val notification = latest ?: run {
            stopSelf()
            return START_NOT_STICKY
        }
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
        )
        return START_NOT_STICKY
    }

    companion object {
        const val CHANNEL_ID = "ride"
        const val NOTIFICATION_ID = 1

        /** 마지막으로 게시한 주행 알림. 주행이 끝나면 null. */
        @Volatile
        internal var latest: Notification? = null

        /**
         * 주행 알림 채널을 만든다. 같은 ID로 다시 만들면 이름만 바뀌므로, 언어가 바뀔 때 다시
         * 불러 채널 이름을 앱 언어로 맞춘다.
         */
        fun ensureChannel(context: Context) {
            NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName(L("라이딩바이크 주행 요약"))
                    .setShowBadge(false)
                    .build(),
            )
        }

        /** 주행 상태로 알림을 만든다. 속도·거리·시간은 상태의 단위로, 문구는 L()로 적는다. */
        internal fun build(context: Context, state: RideNotificationState): Notification {
            val unit = state.unit
            val speed = unit.speedText(state.speedKmh) + " " + unit.speedLabel +
                if (state.isSpeedEstimated) " (${L("추정")})" else ""
            val text = L("거리 %@ %@", unit.distanceText(state.distanceMeters), unit.distanceLabel) +
                " · " + L("시간 %@", RideFormat.duration(state.elapsedSeconds))
            val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }
            return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_ride)
                .setContentTitle(if (state.isPaused) L("일시정지됨") else speed)
                .setContentText(text)
                .setContentIntent(open)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                // While riding, the system chronometer counts on from the ride's start between
                // updates; paused, the time stays as written in the text.
                .setShowWhen(!state.isPaused)
                .setUsesChronometer(!state.isPaused)
                .setWhen((state.timerStart * 1000).toLong())
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .build()
        }
    }
}
