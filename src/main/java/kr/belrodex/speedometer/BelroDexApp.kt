/*
 * Runs once per process start to set up shared app state in order. Logging is initialized first so
 * startup is recorded, then settings are loaded and assigned. The saved language is applied before
 * the ride session is built from that same settings object. The notification channel is registered
 * last. After onCreate, the rest of the app reads settings and session from the companion.
 */
package kr.belrodex.speedometer

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import kr.belrodex.speedometer.i18n.AppLanguage
import kr.belrodex.speedometer.service.RideForegroundService
import kr.belrodex.speedometer.session.RideLog
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.session.RideSettings

class BelroDexApp : Application() {
    companion object {
        /**
         * Assigned only in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var session: RideSession
            private set
        lateinit var settings: RideSettings
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // 진단 로그: 가장 먼저 초기화해 앱 시작부터 남긴다.
        RideLog.initialize(this)
        RideLog.startNewFile("앱 실행")
        RideLog.prune()
        RideLog.log(
            RideLog.Category.APP,
            "라이딩바이크 1.0(1) Android ${Build.VERSION.RELEASE}(API ${Build.VERSION.SDK_INT}) " +
                "${Build.MANUFACTURER} ${Build.MODEL}",
        )

        val appSettings = RideSettings(this)
        settings = appSettings
        // 앱 언어: 저장된 값(없으면 시스템 따름)을 반영한다.
        AppLanguage.use(appSettings.language)
        RideLog.log(
            RideLog.Category.APP,
            "언어=${AppLanguage.current.code} (설정=${appSettings.language})",
        )
        // Built after settings is assigned and given the same RideSettings instance, so session
        // and companion share one settings object.
        session = RideSession(this, appSettings)
        RideForegroundService.ensureChannel(this)
    }

    /**
     * 시스템 언어 변경을 언어 상태에 알리고, 알림 채널을 다시 반영한다.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Incrementing the system tick makes Compose readers of AppLanguage.system recompute
        // against the new locale list when no language is stored.
        AppLanguage.systemLanguageChanged()
        RideForegroundService.ensureChannel(this)
    }
}
