package kr.belrodex.speedometer.ui.sheets

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.BuildConfig

/**
 * 날씨 정보 / 출처 (weather info pane). The map row is shown only when
 * [BuildConfig.MAPS_API_KEY] is non-empty.
 */
@Composable
internal fun ColumnScope.WeatherInfoSection(context: Context) {
    InfoRow(
        title = L("날씨 정보"),
        detail = L("Open-Meteo 제공 (CC BY 4.0 라이선스)"),
    )
    FormDivider()
    // The click lambda is recreated only when context changes.
    FormButtonRow(
        label = "open-meteo.com",
        onClick = remember(context) { { openMeteoSite(context) } },
    )
    if (BuildConfig.MAPS_API_KEY.isNotEmpty()) {
        FormDivider()
        InfoRow(
            title = L("지도"),
            detail = L("Google 지도. 지도 자료의 출처는 지도 아래에 표시됩니다."),
        )
    }
}

private fun openMeteoSite(context: Context) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://open-meteo.com/"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // If no app can open the link, the exception is swallowed and the tap does nothing.
    runCatching { context.startActivity(intent) }
}
