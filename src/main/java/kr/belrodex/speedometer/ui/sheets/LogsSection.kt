package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import kr.belrodex.speedometer.i18n.L

/** Logs row that calls [onOpenLogs] when tapped. Capture [onOpenLogs]. */
internal class LogsSection(
    private val onOpenLogs: () -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // onOpenLogs is a constructor property, so it is already stable and needs no remember.
        FormRow(onClick = onOpenLogs) {
            Text(L("로그"))
        }
    }
}
