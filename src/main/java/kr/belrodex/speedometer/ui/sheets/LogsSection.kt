package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import kr.belrodex.speedometer.i18n.L

/** Logs row that calls [onOpenLogs] when tapped. */
@Composable
internal fun ColumnScope.LogsSection(onOpenLogs: () -> Unit) {
    // onOpenLogs is passed in from the caller, so it needs no remember here.
    FormRow(onClick = onOpenLogs) {
        Text(L("로그"))
    }
}
