/*
 * Shows the session's saved rides as a scrollable list, swaps in a ride report when a row is
 * opened, and asks for confirmation before deleting a ride. Two saveable values hold ride ids: one
 * for the opened ride and one for the ride awaiting deletion. Each recomposition matches these ids
 * against the current history list, so a ride missing from the list shows neither the report nor
 * the dialog. History is reloaded once, on the first composition. Private helpers build each row's
 * title, distance and moving-time text from its RideRecord.
 */
package kr.belrodex.speedometer.ui.sheets

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belrodex.core.RideFormat
import kr.belrodex.core.RideRecord
import kr.belrodex.core.RideUnit
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.fixedSp
import kr.belrodex.speedometer.ui.components.TABULAR_DIGITS

/** Full-screen list of saved rides. Tapping a row opens its ride report; each row has a delete button that is
 * confirmed by a dialog. A banner is shown when an unfinished ride was recovered. */
@Composable
fun RideHistoryScreen(
    session: RideSession,
    onClose: () -> Unit,
) {
    val unit = session.settings.unit
    val rides = session.history
    // Ids are stored instead of records so that rememberSaveable can keep plain strings across
    // configuration changes. A null value means no report is open.
    var opened by rememberSaveable { mutableStateOf<String?>(null) }
    // Holds the id of the ride whose delete dialog is showing. A null value hides the dialog.
    var deleting by rememberSaveable { mutableStateOf<String?>(null) }

    // Reload the saved rides when the screen opens.
    LaunchedEffect(Unit) { session.reloadHistory() }

    // Opening a ride swaps this screen for its ride report; its back action returns to this history list.
    opened?.let { id ->
        rides.firstOrNull { it.id == id }?.let { record ->
            RideReportScreen(
                record = record,
                onClose = { opened = null },
                unit = unit,
                usesFahrenheit = session.settings.usesFahrenheit,
                mode = RideReportMode.HISTORY,
            )
            // Returning here skips the list, the BackHandler below and the delete dialog while the
            // report is up, and the report's close action only clears opened. If the id no longer
            // matches any ride, for example after a reload, the code falls through to the list
            // while opened keeps its stale id.
            return
        }
    }

    // A back press closes the history screen.
    BackHandler(onBack = onClose)

    SheetScaffold(title = L("주행 기록"), onClose = onClose) {
        // The column is capped at sheetMaxWidth so rows do not stretch across wide screens.
        Column(Modifier.widthIn(max = sheetMaxWidth).fillMaxSize()) {
            // A ride left unfinished when the app closed was recovered; tapping the banner dismisses it.
            session.recoveredRide?.let { recovered ->
                Text(
                    L(
                        "앱이 꺼져서 끝내지 못한 주행(%@ %@)을 기록으로 되살렸습니다. 누르면 닫힙니다.",
                        unit.distanceText(recovered.distanceMeters), unit.distanceLabel,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(RideStyle.warning)
                        .clickable(role = Role.Button) { session.clearRecoveredRide() }
                        .padding(12.dp),
                    color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                )
            }

            // The recovery banner sits above the list, outside it, so it stays in place while the
            // rides scroll.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The placeholder is added as a list item rather than replacing the LazyColumn,
                // and with an empty list the items call below adds nothing.
                if (rides.isEmpty()) {
                    item { EmptyHistoryText() }
                }
                // Keying rows by id keeps each row's state attached to its ride when rides are
                // deleted or reloaded. LazyColumn rejects duplicate keys, so ids must be unique
                // within the history.
                items(rides, key = { it.id }) { ride ->
                    HistoryRow(
                        record = ride,
                        unit = unit,
                        onOpen = { opened = ride.id },
                        onDelete = { deleting = ride.id },
                    )
                }
            }
        }
    }

    // Per-row confirmation dialog for deletion.
    val pendingId = deleting
    // The dialog only appears while the pending id still matches a ride. Confirming clears
    // deleting and then passes deleteRecord the record captured when the dialog was composed.
    rides.firstOrNull { it.id == pendingId }?.let { pending ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton(onClick = {
                    deleting = null
                    session.deleteRecord(pending)
                }) { DeleteConfirmText() }
            },
            dismissButton = {
                TextButton(onClick = { deleting = null }) { CancelText() }
            },
            title = { DeleteDialogTitle() },
            text = {
                Text("${rowTitle(pending)}\n${rowDistance(pending, unit)}")
            },
            containerColor = Color(0xFF242424),
            titleContentColor = Color.White,
            textContentColor = RideStyle.secondaryText,
        )
    }
}

/**
 * Joins the start date's day and time with a space. The same text titles both the row and the
 * delete dialog, so the dialog names a ride exactly as its row does.
 */
private fun rowTitle(record: RideRecord): String = RideReportDates.day(record.startDate) + " " + RideReportDates.time(record.startDate)

/**
 * Combines the distance number and the unit label with a space, and is also reused by the delete
 * dialog.
 */
private fun rowDistance(
    record: RideRecord,
    unit: RideUnit,
): String = unit.distanceText(record.distanceMeters) + " " + unit.distanceLabel

/**
 * The whole row opens the report, while the nested IconButton consumes its own taps, so pressing
 * delete only requests a deletion.
 */
@Composable
private fun HistoryRow(
    record: RideRecord,
    unit: RideUnit,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
) {
    // The end padding is only 4dp because the IconButton already brings its own touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(RideStyle.panel)
            .clickable(role = Role.Button, onClick = onOpen)
            .padding(start = 14.dp, end = 4.dp, top = 10.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Weight 1f gives the text column whatever width remains after the delete button.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(rowTitle(record), color = RideStyle.secondaryText, fontSize = 14.dp.fixedSp(), fontWeight = FontWeight.SemiBold)
            // Bottom alignment lines up the 22 and 16 sized texts at their base. The extra 2dp
            // bottom padding on the duration raises it slightly.
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    rowDistance(record, unit),
                    color = Color.White, fontSize = 22.dp.fixedSp(), fontWeight = FontWeight.Black,
                    style = TextStyle(fontFeatureSettings = TABULAR_DIGITS),
                    maxLines = 1,
                )
                // Shows moving time rather than total elapsed time, formatted by
                // RideFormat.duration.
                Text(
                    RideFormat.duration(record.movingTime),
                    color = RideStyle.secondaryText, fontSize = 16.dp.fixedSp(), fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 2.dp),
                    style = TextStyle(fontFeatureSettings = TABULAR_DIGITS),
                    maxLines = 1,
                )
            }
        }
        // Delete button for the row.
        IconButton(onClick = onDelete) { DeleteIcon() }
    }
}

@Composable
private fun EmptyHistoryText() {
    // Shown as the only list item when the history is empty.
    Text(
        L("아직 저장된 주행이 없습니다. 주행을 마치고 ‘저장’을 누르면 여기에 남습니다."),
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        color = RideStyle.secondaryText, fontSize = 15.sp, textAlign = TextAlign.Center,
    )
}

/**
 * Title of the delete confirmation dialog.
 */
@Composable
private fun DeleteDialogTitle() {
    Text(L("이 주행 기록을 지울까요?"))
}

@Composable
private fun DeleteConfirmText() {
    // The confirm label uses the finish colour to set it apart from the white cancel label.
    Text(L("지우기"), color = RideStyle.finish, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun CancelText() {
    Text(L("취소"), color = Color.White)
}

@Composable
private fun DeleteIcon() {
    // The content description reuses the confirm label's text, so screen readers announce the icon
    // the same way.
    Icon(Icons.Filled.Delete, contentDescription = L("지우기"), tint = RideStyle.secondaryText)
}
