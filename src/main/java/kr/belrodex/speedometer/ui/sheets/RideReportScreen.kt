/*
 * Shows one ride as a full-screen sheet: date lines, a route map, and a stats panel built by
 * `reportStats`, followed by buttons chosen by `mode`. Saving, discarding and continuing are only
 * reported through callbacks. The screen's own state is just the discard confirmation flag, and
 * every path to `onDiscard` passes through that dialog.
 */
package kr.belrodex.speedometer.ui.sheets

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import kr.belrodex.core.RideFormat
import kr.belrodex.core.RideRecord
import kr.belrodex.core.RideUnit
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.WeatherVisuals
import kr.belrodex.speedometer.ui.components.displayedTemperature
import kr.belrodex.speedometer.ui.components.roundedInt
import kr.belrodex.speedometer.ui.screens.RideMapView
import kr.belrodex.speedometer.ui.components.TABULAR_DIGITS

/**
 * 주행 리포트. 주행한 날과 시각, 경로, 수치를 보여 준다.
 * 주행을 마칠 때([RideReportMode.FINISHING_UNSAVED])는 저장, 저장하지 않고 닫기, 계속 달리기를,
 * 저장한 뒤에는 닫기를, 기록에서 열었을 때는 뒤로 가기를 둔다.
 */
@Composable
fun RideReportScreen(
    record: RideRecord,
    onClose: () -> Unit,
    unit: RideUnit,
    usesFahrenheit: Boolean,
    mode: RideReportMode,
    isSaving: Boolean = false,
    historyError: String? = null,
    onSave: () -> Unit = {},
    onDiscard: () -> Unit = {},
    onContinue: () -> Unit = {},
) {
    // `rememberSaveable` keeps an open confirmation dialog across configuration changes such as
    // rotation.
    var confirmsDiscard by rememberSaveable { mutableStateOf(false) }
    // 저장하지 않은 주행은 뒤로 가기로도 확인을 거쳐야 지워진다.
    BackHandler {
        // Only an unsaved ride asks first; in `FINISHING_SAVED` and `HISTORY`, system back calls
        // `onClose` directly.
        if (mode == RideReportMode.FINISHING_UNSAVED) confirmsDiscard = true else onClose()
    }
    // Rebuilt only when `record.points` changes, not on each recomposition, for example while
    // `isSaving` flips.
    val route = remember(record.points) { record.points.map { LatLng(it.lat, it.lon) } }
    // Rebuilt on every recomposition, so a change of unit or temperature scale shows at once.
    val stats = reportStats(record, unit, usesFahrenheit)

    // The top back button exists only in `HISTORY`. The finishing modes leave through the buttons
    // below or the back handler.
    SheetScaffold(
        title = if (mode == RideReportMode.HISTORY) L("주행 리포트") else L("주행 결과"),
        onClose = if (mode == RideReportMode.HISTORY) onClose else null,
    ) {
        // `widthIn` before `fillMaxWidth` makes the body fill narrow screens but stop at
        // `sheetMaxWidth` on wide ones, where the scaffold centres it.
        Column(
            Modifier
                .widthIn(max = sheetMaxWidth)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(RideReportDates.day(record.startDate), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    RideReportDates.time(record.startDate) + " – " + RideReportDates.time(record.endDate),
                    color = RideStyle.secondaryText, fontSize = 15.sp,
                )
            }

            FormSection(header = L("경로")) {
                // A ride with no points shows a message instead of the map.
                if (route.isEmpty()) {
                    FormRow {
                        Text(L("위치 기록이 없어 경로와 그래프를 표시할 수 없습니다."), color = RideStyle.secondaryText, fontSize = 14.sp)
                    }
                } else {
                    // A static map: it is centred on the last point, north up, with no heading or
                    // compass, and the north-up toggle does nothing.
                    RideMapView(
                        coordinate = route.last(),
                        course = null,
                        route = route,
                        northUp = true,
                        showsCompass = false,
                        onToggleNorthUp = {},
                        modifier = Modifier.fillMaxWidth().height(260.dp),
                        isLive = false,
                        cornerRadius = 0.dp,
                    )
                }
            }

            FormSection {
                // A divider goes before every row except the first, so n stats get n − 1 lines.
                stats.forEachIndexed { index, stat ->
                    if (index > 0) FormDivider()
                    FormRow {
                        RowTitle(stat.title, Modifier.weight(1f))
                        Spacer(Modifier.width(8.dp))
                        Text(
                            stat.value,
                            color = if (stat.highlighted) RideStyle.finish else Color.White,
                            fontSize = 17.sp, fontWeight = FontWeight.Bold,
                            style = TextStyle(fontFeatureSettings = TABULAR_DIGITS),
                        )
                        // Durations carry an empty unit, so no trailing space or label is drawn
                        // for them.
                        if (stat.unit.isNotEmpty()) {
                            Text(" " + stat.unit, color = RideStyle.secondaryText, fontSize = 14.sp)
                        }
                    }
                }
            }

            when (mode) {
                // All three buttons are disabled while `isSaving`, so no second save, continue or
                // discard can start mid-save.
                RideReportMode.FINISHING_UNSAVED -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // 저장에 실패하면 이유와 함께 주행이 남아 있음을 알리고, 같은 버튼으로 다시 저장한다.
                    if (historyError != null) {
                        Text(
                            historyError + L("\n주행 기록은 지워지지 않았습니다. 다시 저장해 보세요."),
                            modifier = Modifier.padding(horizontal = 16.dp),
                            color = RideStyle.warning, fontSize = 14.sp,
                        )
                    }
                    ReportButton(
                        label = when {
                            // `isSaving` is checked first, so a retry after an error shows the
                            // saving text rather than the retry label.
                            isSaving -> L("저장하는 중…")
                            historyError != null -> L("다시 저장")
                            else -> L("저장")
                        },
                        color = RideStyle.accent,
                        enabled = !isSaving,
                        onClick = onSave,
                    )
                    ReportButton(L("계속 달리기"), RideStyle.start, enabled = !isSaving, onClick = onContinue)
                    // This button never calls `onDiscard` itself; it only opens the confirmation
                    // dialog below.
                    ReportButton(L("저장하지 않고 닫기"), RideStyle.finish, enabled = !isSaving) { confirmsDiscard = true }
                }
                RideReportMode.FINISHING_SAVED -> ReportButton(L("닫기"), RideStyle.accent, enabled = !isSaving, onClick = onClose)
                // `HISTORY` has no action buttons; both the top back button and system back call
                // `onClose`.
                RideReportMode.HISTORY -> Unit
            }
            Spacer(Modifier.height(8.dp))
        }
    }

    // The dialog is composed after the scaffold, so it sits on top of the whole sheet.
    if (confirmsDiscard) {
        // Tapping outside or Cancel only closes the dialog. Confirm clears the flag first and then
        // calls `onDiscard`.
        AlertDialog(
            onDismissRequest = { confirmsDiscard = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmsDiscard = false
                    onDiscard()
                }) { Text(L("저장하지 않고 닫기"), color = RideStyle.finish, fontWeight = FontWeight.SemiBold) }
            },
            dismissButton = {
                TextButton(onClick = { confirmsDiscard = false }) { Text(L("취소"), color = Color.White) }
            },
            title = { Text(L("이 주행을 저장하지 않고 지울까요?")) },
            containerColor = Color(0xFF242424),
            titleContentColor = Color.White,
        )
    }
}

@Composable
private fun ReportButton(label: String, color: Color, enabled: Boolean, onClick: () -> Unit) {
    // Full width and at least 52.dp tall. When disabled it turns gray whatever `color` was passed.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            contentColor = Color.Black,
            disabledContainerColor = RideStyle.gray(0.3f),
            disabledContentColor = RideStyle.gray(0.7f),
        ),
    ) {
        Text(label, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

/** 리포트의 수치 행. 상승·하강 고도와 날씨는 알 때만, 과속 시간은 기준이 있을 때만 넣는다. */
internal fun reportStats(record: RideRecord, unit: RideUnit, usesFahrenheit: Boolean): List<ReportStat> = buildList {
    // The five base rows always come first in this order, and up to four optional rows follow,
    // giving 5 to 9 entries.
    add(ReportStat(L("거리"), unit.distanceText(record.distanceMeters), unit.distanceLabel))
    add(ReportStat(L("이동 시간"), RideFormat.duration(record.movingTime), ""))
    add(ReportStat(L("경과 시간"), RideFormat.duration(record.elapsedTime), ""))
    add(ReportStat(L("평균 속도"), unit.speedText(record.averageSpeedKmh), unit.speedLabel))
    add(ReportStat(L("최고 속도"), unit.speedText(record.maxSpeedKmh), unit.speedLabel))
    // 상승·하강 고도는 단위 설정과 관계없이 미터로 보인다.
    record.ascentMeters?.let { add(ReportStat(L("상승 고도"), roundedInt(it).toString(), "m")) }
    // Like ascent, descent is added only when recorded and is rounded to whole metres.
    record.descentMeters?.let { add(ReportStat(L("하강 고도"), roundedInt(it).toString(), "m")) }
    // The row appears whenever a limit was recorded, even with zero seconds, but is highlighted
    // only when `overspeedSeconds` > 0. The limit is converted to the display unit and then
    // rounded.
    record.overspeedLimitKmh?.let { limit ->
        add(
            ReportStat(
                L("과속 시간"),
                RideFormat.duration(record.overspeedSeconds),
                L("기준 %@ %@", roundedInt(unit.speed(limit)).toString(), unit.speedLabel),
                highlighted = record.overspeedSeconds > 0,
            ),
        )
    }
    // The temperature goes through `displayedTemperature` and gets a matching °F or °C. Wind speed
    // stays in m/s whatever the unit, and `Locale.ROOT` keeps the decimal point fixed, so 3.14
    // shows as 3.1 m/s.
    record.conditions?.let { weather ->
        val temperature = displayedTemperature(weather.temperatureC, usesFahrenheit)
        add(
            ReportStat(
                L("날씨"),
                "$temperature°${if (usesFahrenheit) "F" else "C"}",
                WeatherVisuals.conditionText(weather.weatherCode) + " · " +
                    L("%@풍", WeatherVisuals.windDirectionText(weather.windFromDegrees)) + " " +
                    String.format(Locale.ROOT, "%.1f m/s", weather.windSpeed),
            ),
        )
    }
}
