/*
 * Wraps HistoryLinkRowContent in a FormRow, so a tap anywhere on the row calls onOpenHistory.
 */
package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import kr.belrodex.speedometer.session.RideSession

@Composable
internal fun ColumnScope.HistoryLinkRow(
    onOpenHistory: () -> Unit,
    session: RideSession,
) {
    FormRow(onClick = onOpenHistory) { HistoryLinkRowContent(session) }
}
