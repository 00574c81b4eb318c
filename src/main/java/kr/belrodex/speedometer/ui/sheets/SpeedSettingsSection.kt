/*
 * Builds the speed part of a settings sheet: an overspeed toggle and, only while that setting is
 * on, a limit row plus rain and night slowdown toggles. Each toggle writes its flag to settings,
 * logs the change under the UI category, then calls session.noteOverspeedLimit with a reason
 * string. The limit value, its range and its setter come from the caller. This section only
 * formats them into a spoken label and passes them on.
 */
package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kr.belrodex.core.RideUnit
import kr.belrodex.core.SlowdownReason
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideLog
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.session.RideSettings
import kr.belrodex.speedometer.ui.components.shortName
import kr.belrodex.speedometer.ui.components.slowdownTitle

@Composable
internal fun ColumnScope.SpeedSettingsSection(
    settings: RideSettings,
    session: RideSession,
    displayedLimit: Int,
    unit: RideUnit,
    reducedLimit: Int?,
    slowdownReasons: List<SlowdownReason>,
    displayedMin: Int,
    displayedMax: Int,
    setDisplayedLimit: (Int) -> Unit,
) {
    val overspeedTitle = L("과속 표시")
    val overspeedEnabled = settings.overspeedEnabled
    // Keyed on settings and session so the lambda is rebuilt only when either instance changes.
    // The flag is stored before noteOverspeedLimit is called.
    val onOverspeedEnabledChange = remember(settings, session) {
        { value: Boolean ->
            settings.overspeedEnabled = value
            RideLog.log(RideLog.Category.UI, "과속 표시 " + (if (value) "켬" else "끔"))
            session.noteOverspeedLimit("과속 표시 설정 변경")
        }
    }
    ToggleRow(overspeedTitle, overspeedEnabled, onOverspeedEnabledChange)
    if (settings.overspeedEnabled) {
        FormDivider()
        // Builds the spoken label. For example, limit 25, reducedLimit 20 and reasons RAIN and
        // NIGHT give the limit phrase, then ", " and both short names joined by ", ", then ", "
        // and the reduced-limit phrase. With no reduced limit only the limit phrase remains.
        val limitText = L("시속 %@ %@", displayedLimit.toString(), L(unit.spokenUnitKey))
        // Spoken description also names the slowdown reasons and the reduced limit, if any
        val reducedText = if (reducedLimit == null) {
            ""
        } else {
            ", " + slowdownReasons.joinToString(", ") { it.shortName } + ", " +
                L("시속 %@ %@", reducedLimit.toString(), L(unit.spokenUnitKey))
        }
        val spoken = limitText + reducedText
        FormRow {
            OverspeedLimitRowContent(
                spoken = spoken,
                displayedLimit = displayedLimit,
                displayedMin = displayedMin,
                displayedMax = displayedMax,
                setDisplayedLimit = setDisplayedLimit,
                unit = unit,
                reducedLimit = reducedLimit,
                slowdownReasons = slowdownReasons,
            )
        }
        FormDivider()
        // The rain and night toggles follow the overspeed toggle's pattern: store the flag, log
        // it, then notify the session.
        val rainTitle = SlowdownReason.RAIN.slowdownTitle
        val rainSlowdown = settings.rainSlowdown
        val onRainSlowdownChange = remember(settings, session) {
            { value: Boolean ->
                settings.rainSlowdown = value
                RideLog.log(RideLog.Category.UI, "비 오는 날 감속 " + (if (value) "켬" else "끔"))
                session.noteOverspeedLimit("비 오는 날 감속 설정 변경")
            }
        }
        ToggleRow(rainTitle, rainSlowdown, onRainSlowdownChange)
        FormDivider()
        val nightTitle = SlowdownReason.NIGHT.slowdownTitle
        val nightSlowdown = settings.nightSlowdown
        val onNightSlowdownChange = remember(settings, session) {
            { value: Boolean ->
                settings.nightSlowdown = value
                RideLog.log(RideLog.Category.UI, "야간 감속 " + (if (value) "켬" else "끔"))
                session.noteOverspeedLimit("야간 감속 " + (if (value) "켬" else "끔"))
            }
        }
        ToggleRow(nightTitle, nightSlowdown, onNightSlowdownChange)
    }
}
