package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideSettings

/** 나침판 표시 + 지도 북쪽 고정 토글. */
@Composable
internal fun ColumnScope.CompassToggleSection(settings: RideSettings) {
    // Each toggle writes straight to settings. Its callback is remembered per settings, so
    // recomposition reuses it.
    ToggleRow(
        title = L("나침판 표시"),
        checked = settings.showsCompass,
        onChange = remember(settings) { { v: Boolean -> settings.showsCompass = v } },
    )
    FormDivider()
    // This toggle is independent of the compass toggle above. North-up can be on while the
    // compass is hidden.
    ToggleRow(
        title = L("북쪽을 위로 고정"),
        checked = settings.mapNorthUp,
        onChange = remember(settings) { { v: Boolean -> settings.mapNorthUp = v } },
    )
}
