package kr.belrodex.speedometer.ui.sheets

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.ui.screens.AppSettings

/** 위치 / 동작 및 피트니스 권한 상태와 권한 버튼. */
@Composable
internal fun ColumnScope.LocationSection(session: RideSession, context: Context) {
    val authorization = session.locationAuthorization
    StatusRow(
        title = L("위치"),
        ok = authorization == LocationAuthorization.AUTHORIZED,
        text = locationText(authorization),
    )
    FormDivider()

    // The sensor lookup runs once per context, not on every recomposition. This row reports
    // barometer hardware, not a granted permission.
    val hasAltimeter = remember(context) { hasBarometer(context) }
    StatusRow(
        title = L("동작 및 피트니스 (기압계)"),
        ok = hasAltimeter,
        text = if (hasAltimeter) L("허용됨") else L("기압계 없음"),
    )

    // The request button appears only while no decision exists. After that, only the
    // settings-app button below is offered.
    if (authorization == LocationAuthorization.NOT_DETERMINED) {
        FormDivider()
        FormButtonRow(
            label = L("위치 권한 요청"),
            onClick = remember(session) { { session.requestLocationPermission() } },
        )
    }
    FormDivider()
    // This button is always shown, whatever the authorization state.
    FormButtonRow(
        label = L("설정 앱에서 권한 열기"),
        onClick = remember(context) { { AppSettings.open(context) } },
    )
}
