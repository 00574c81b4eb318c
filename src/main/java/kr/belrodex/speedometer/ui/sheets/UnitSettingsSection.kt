/*
 * Builds the units part of a settings sheet: one segmented control picks a RideUnit and another
 * picks Celsius or Fahrenheit. Both store the choice in settings and log it. Only a speed unit
 * change also calls session.noteOverspeedLimit.
 */
package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.belrodex.core.RideUnit
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideLog
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.session.RideSettings

@Composable
internal fun ColumnScope.UnitSettingsSection(
    unit: RideUnit,
    settings: RideSettings,
    session: RideSession,
) {
    // One option for each RideUnit entry, in declaration order, paired with its localized title.
    val entries = RideUnit.entries.map { option -> option to L(option.titleKey) }
    val onUnitChange = remember(settings, session) {
        { value: RideUnit ->
            settings.unit = value
            RideLog.log(RideLog.Category.UI, "단위 변경: ${value.speedLabel}")
            session.noteOverspeedLimit("단위 변경")
        }
    }
    // The 6 dp bottom padding here plus the next control's 6 dp top padding leave 12 dp between
    // the two rows.
    Segmented(
        entries,
        unit,
        onUnitChange,
        Modifier.padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 6.dp),
    )
    // The key false stands for Celsius and true for Fahrenheit, matching settings.usesFahrenheit.
    val temperatureEntries = listOf(
        false to L("섭씨 (°C)"),
        true to L("화씨 (°F)"),
    )
    val usesFahrenheit = settings.usesFahrenheit
    // Keyed on settings alone because this callback never uses session.
    val onTemperatureUnitChange = remember(settings) {
        { value: Boolean ->
            settings.usesFahrenheit = value
            RideLog.log(
                RideLog.Category.UI,
                "기온 단위 변경: " + (if (value) "화씨" else "섭씨"),
            )
        }
    }
    Segmented(
        temperatureEntries,
        usesFahrenheit,
        onTemperatureUnitChange,
        Modifier.padding(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 12.dp),
    )
}
