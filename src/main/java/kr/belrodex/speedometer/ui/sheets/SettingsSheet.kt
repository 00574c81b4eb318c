/*
 * Builds the settings sheet, which switches among the settings main page, the ride history screen
 * and the log screen inside one sheet. SettingsSheet holds the current page, and each sub-screen's
 * back action sets it back to MAIN. SettingsMain reads RideSession.settings and lays out form
 * sections built from the shared row helpers (ToggleRow, Stepper, StatusRow, InfoRow,
 * LanguageRow). The overspeed limit is shown as a whole number in the display unit but stored in
 * km/h. Every change is clamped to RideSettings.overspeedRange before it is written back.
 */
package kr.belrodex.speedometer.ui.sheets

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil
import kotlin.math.floor
import kr.belrodex.speedometer.i18n.AppLanguage
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.session.RideLog
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.session.RideSettings
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.roundedInt
import kr.belrodex.speedometer.BuildConfig

/**
 * 설정 시트. 설정 메인, 주행 기록, 로그 화면을 한 시트 안에서 오간다.
 */
@Composable
fun SettingsSheet(
    session: RideSession,
    onDismiss: () -> Unit,
    /** true면 설정 메인 대신 주행 기록 화면부터 연다. */
    opensHistory: Boolean = false,
) {
    // rememberSaveable keeps the open page across configuration changes. opensHistory only picks
    // the first page and is not read again after that.
    var page by rememberSaveable {
        mutableStateOf(if (opensHistory) SettingsPage.HISTORY else SettingsPage.MAIN)
    }
    when (page) {
        SettingsPage.MAIN -> SettingsMain(
            session = session,
            onDismiss = onDismiss,
            onOpenHistory = { page = SettingsPage.HISTORY },
            onOpenLogs = { page = SettingsPage.LOGS },
        )
        // Each sub-screen's close callback returns to MAIN instead of calling onDismiss, so
        // backing out of history or logs lands on the settings list.
        SettingsPage.HISTORY -> {
            RideHistoryScreen(session = session) { page = SettingsPage.MAIN }
        }
        // Dismissing the log screen returns to MAIN, which keeps the whole sheet open.
        SettingsPage.LOGS -> LogSheet(onDismiss = { page = SettingsPage.MAIN })
    }
}

/** 설정 메인 화면. 섹션들을 세로 스크롤로 나열한다. */
@Composable
private fun SettingsMain(
    session: RideSession,
    onDismiss: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenLogs: () -> Unit,
) {
    // settings is read on each recomposition, so the values derived below follow the current unit
    // and limit.
    val settings = session.settings
    val context = LocalContext.current
    val unit = settings.unit
    // 시스템 뒤로가기로 설정 시트를 닫는다.
    BackHandler(onBack = onDismiss)

    // 과속 기준은 화면 단위의 정수로 다루고, 저장할 때 km/h로 바꿔 허용 범위 안으로 자른다.
    val displayedLimit = roundedInt(unit.speed(settings.overspeedLimitKmh))
    // ceil on the lower bound and floor on the upper bound keep every displayed integer inside the
    // km/h range after conversion. For example, if the minimum converts to 18.6 display units, the
    // smallest value shown is 19, not 18.
    val displayedMin = ceil(unit.speed(RideSettings.overspeedRange.start)).toInt()
    val displayedMax = floor(unit.speed(RideSettings.overspeedRange.endInclusive)).toInt()
    // The setter is remembered per unit, settings and session, so the closure never converts with
    // a stale unit. The input is converted to km/h, then clamped, so values outside the range land
    // on its nearest end.
    val setDisplayedLimit: (Int) -> Unit = remember(unit, settings, session) {
        { value: Int ->
            val kmh = unit.kmh(value.toDouble()).coerceIn(
                RideSettings.overspeedRange.start, RideSettings.overspeedRange.endInclusive,
            )
            // Writing, logging and notifying happen only on a real change. At the maximum,
            // pressing + clamps to the same km/h and the setter does nothing.
            if (kmh != settings.overspeedLimitKmh) {
                settings.overspeedLimitKmh = kmh
                // toInt truncates the stored km/h for the log text only. The stored value keeps
                // its fraction.
                RideLog.log(RideLog.Category.UI, "과속 기준 변경: ${kmh.toInt()} km/h")
                // This is called only after the new limit has been stored, so the session sees the
                // updated setting.
                session.noteOverspeedLimit("과속 기준 설정 변경")
            }
        }
    }

    // 감속 이유가 있을 때만 낮아진 과속 기준을 화면 단위로 보여 준다.
    val slowdownReasons = session.slowdownReasons
    // reducedLimit is null when there are no slowdown reasons or when effectiveOverspeedLimit is
    // null. Otherwise it is rounded in the display unit, like displayedLimit.
    val reducedLimit = if (slowdownReasons.isNotEmpty()) {
        session.effectiveOverspeedLimit?.let { roundedInt(unit.speed(it)) }
    } else null

    // The sheet title is localized, the second argument is null and the trailing slot holds a
    // close button that calls the same onDismiss as the back handler.
    SheetScaffold(L("설정"), null, trailing = {
        TextButton(onClick = onDismiss) { Text(L("닫기")) }
    }, content = {
        Column(
            modifier = Modifier
                .widthIn(max = sheetMaxWidth)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            // The history link sits in a section with no header or footer.
            FormSection(header = null, footer = null) {
                HistoryLinkRow(onOpenHistory, session)
            }

            // The footer joins three localized paragraphs with newlines. The two slowdown
            // sentences fill their %@ placeholder with RideSettings.slowdownPercentText.
            FormSection(
                L("과속"),
                L("속도가 기준을 넘으면 숫자 테마는 속도를 빨강으로 표시하고, 계기판 테마는 기준부터 " +
                    "끝까지를 과속 구간으로 표시합니다.") + "\n" +
                    L(
                        "비 오는 날 감속을 켜면 비가 올 때 과속 기준을 %@ 낮춥니다. 비가 오는지는 날씨 정보로 판단합니다.",
                        RideSettings.slowdownPercentText,
                    ) + "\n" +
                    L(
                        "야간 감속을 켜면 해가 진 뒤부터 해가 뜰 때까지 과속 기준을 %@ 낮춥니다.",
                        RideSettings.slowdownPercentText,
                    ),
            ) {
                // Receives the precomputed display limit, bounds and setter, so the section does
                // no unit conversion of its own.
                SpeedSettingsSection(
                    settings, session, displayedLimit, unit, reducedLimit, slowdownReasons,
                    displayedMin, displayedMax, setDisplayedLimit,
                )
            }

            FormSection(
                L("단위"),
                L("위는 속도와 거리, 아래는 기온 표시에 적용됩니다. 풍속(m/s)과 상승 고도(m)는 " +
                    "바뀌지 않습니다."),
            ) {
                UnitSettingsSection(unit, settings, session)
            }

            FormSection(
                L("언어"),
                L("언어를 바꾸면 바로 적용됩니다. 권한 안내 창과 지도 글자는 기기 언어를 따릅니다."),
            ) {
                LanguageSettingsSection(settings)
            }

            FormSection(L("속도 표시")) {
                ThemeSegmentSection(settings)
            }

            FormSection(
                L("지도"),
                L("북쪽 고정을 끄면 달리는 방향이 지도 위쪽으로 옵니다. " +
                    "나침판을 누르는 것과 같은 설정입니다."),
            ) {
                CompassToggleSection(settings)
            }

            FormSection(L("그 밖의 권한"), null) {
                LocationSection(session, context)
            }

            FormSection(header = L("시험용")) {
                LogsSection(onOpenLogs)
            }

            FormSection(
                header = L("라이선스 안내"),
                footer = L("라이딩바이크 %@ · 제작 바퀴공방 / 은빛페달", BuildConfig.VERSION_NAME) + "\n\n" +
                    L("아이들과 자전거를 좋아하는 사람들이 모두 안전하게 타길 기원합니다."),
            ) {
                WeatherInfoSection(context)
            }
            // Leaves extra space at the end of the scrolling column, below the last section.
            Spacer(Modifier.size(8.dp))
        }
    })
}

/** 하위 화면으로 이동하는 행임을 오른쪽 화살표로 표시한다. */
@Composable
internal fun Chevron() {
    // contentDescription is null because the chevron only marks navigation, and the row's own text
    // describes it.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = null,
        modifier = Modifier.padding(start = 4.dp),
        tint = RideStyle.secondaryText,
    )
}

/** 제목과 스위치로 된 행이다. 행 전체를 누르면 값이 뒤집힌다. */
@Composable
internal fun ToggleRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The lambda is keyed on checked and onChange, so it always passes the negation of the current
    // value. Without the keys it would keep flipping a stale value.
    val toggle = remember(checked, onChange) { { onChange(!checked) } }
    // Role.Switch on the whole row lets accessibility services announce it as a switch, since the
    // Switch itself has no callback.
    FormRow(onClick = toggle, role = Role.Switch) {
        RowTitle(title, modifier = Modifier.weight(1f))
        // 클릭은 행 전체가 받으므로 스위치 자체에는 콜백을 두지 않는다.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * 값을 한 단위씩 줄이고 늘리는 컴팩트 스테퍼.
 * 한계에 닿은 쪽 버튼은 비활성으로 보인다.
 */
@Composable
internal fun Stepper(
    canDecrease: Boolean, canIncrease: Boolean,
    onDecrease: () -> Unit, onIncrease: () -> Unit,
) {
    // The stepper only calls onDecrease or onIncrease. Checking limits and changing the value are
    // left to the caller through canDecrease and canIncrease.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(RideStyle.gray(0.22f)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StepperButton("−", canDecrease, onDecrease)
        // A 1 dp by 22 dp bar separates the two buttons.
        Box(
            modifier = Modifier
                .size(width = 1.dp, height = 22.dp)
                .background(RideStyle.gray(0.36f)),
        )
        StepperButton("+", canIncrease, onIncrease)
    }
}

@Composable
private fun StepperButton(symbol: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(width = 52.dp, height = 40.dp)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            symbol,
            color = if (enabled) Color.White else RideStyle.gray(0.45f),
            fontSize = 22.sp, fontWeight = FontWeight.Bold,
        )
    }
}

/** 사용자가 조작하지 않는 시스템 상태를 색상, 아이콘, 문장으로 함께 제공한다. */
@Composable
internal fun StatusRow(title: String, ok: Boolean, text: String) {
    // 아이콘·제목·상태 글이 한 항목으로 읽히도록 묶는다.
    FormRow(modifier = Modifier.semantics(mergeDescendants = true) {}) {
        // The icon has no description because the merged row reads out the title and status text.
        // Its shape and tint both change with ok, so the state does not rest on color alone.
        Icon(
            imageVector = if (ok) Icons.Filled.CheckCircle else Icons.Filled.Error,
            contentDescription = null,
            tint = if (ok) RideStyle.start else RideStyle.warning,
        )
        Spacer(Modifier.width(10.dp))
        RowTitle(title, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        Text(text, color = RideStyle.secondaryText, fontSize = 16.sp)
    }
}

/** 제목과 그 아래 설명으로 된 정보 행이다. */
@Composable
internal fun InfoRow(title: String, detail: String) {
    FormRow {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            RowTitle(title)
            Text(detail, color = RideStyle.secondaryText, fontSize = 13.sp, lineHeight = 17.sp)
        }
    }
}

/** 기기 언어를 따르는 기본값과 현재 제품 지원 언어를 하나의 선택 메뉴에서 제공한다. */
@Composable
internal fun LanguageRow(current: String, onSelect: (String) -> Unit) {
    // The menu's open state is plain remember, so it closes again after a configuration change.
    var expanded by remember { mutableStateOf(false) }
    val systemTitle = L("기기 언어 따름")
    // A code that fromCode does not recognize, including the system value, is shown as the
    // follow-device-language title.
    val currentTitle = AppLanguage.fromCode(current)?.nativeName ?: systemTitle
    Box {
        FormRow(onClick = { expanded = true }) {
            RowTitle(L("언어"), modifier = Modifier.weight(1f))
            Text(currentTitle, color = RideStyle.secondaryText, fontSize = 16.sp)
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null, tint = RideStyle.secondaryText)
        }
        // Wrapping the menu in a Box aligned to TopEnd anchors the dropdown at the right end of
        // the row.
        Box(modifier = Modifier.align(Alignment.TopEnd)) {
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // The system item counts as selected whenever fromCode returns null, so an unknown
                // stored code also marks it.
                LanguageItem(systemTitle, selected = AppLanguage.fromCode(current) == null) {
                    // The menu is closed before onSelect runs, so it is already collapsed when the
                    // new language is applied.
                    expanded = false; onSelect(AppLanguage.SYSTEM_VALUE)
                }
                // Each language is matched by its code against current, so exactly one entry is
                // highlighted for a known code.
                AppLanguage.entries.forEach { language ->
                    LanguageItem(language.nativeName, selected = language.code == current) {
                        expanded = false; onSelect(language.code)
                    }
                }
            }
        }
    }
}

/** 선택된 언어를 색상만이 아니라 글자와 접근성으로 표시한다. */
@Composable
private fun LanguageItem(title: String, selected: Boolean, onClick: () -> Unit) {
    DropdownMenuItem(
        text = {
            Text(
                title,
                color = if (selected) RideStyle.accent else Color.White,
                fontSize = 16.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            )
        },
        onClick = onClick,
        modifier = Modifier.semantics { if (selected) stateDescription = title },
    )
}

/**
 * The when is exhaustive over LocationAuthorization, so a new case will not compile until it gets
 * a label. DENIED and LOCATION_OFF share one label.
 */
internal fun locationText(authorization: LocationAuthorization): String = when (authorization) {
    LocationAuthorization.AUTHORIZED -> L("허용됨")
    LocationAuthorization.REDUCED_ACCURACY -> L("정확한 위치 꺼짐")
    LocationAuthorization.DENIED, LocationAuthorization.LOCATION_OFF -> L("꺼져 있음")
    LocationAuthorization.RESTRICTED -> L("제한됨")
    LocationAuthorization.NOT_DETERMINED -> L("아직 묻지 않음")
}

/** 기기에 기압 센서가 있는지 알려 준다. 고도 출처 안내를 나누는 데 쓴다. */
internal fun hasBarometer(context: Context): Boolean {
    // The safe cast gives null if the service is missing or is not a SensorManager, and in that
    // case the function returns false.
    val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    // Returns true only when a default pressure sensor exists.
    return manager?.getDefaultSensor(Sensor.TYPE_PRESSURE) != null
}
