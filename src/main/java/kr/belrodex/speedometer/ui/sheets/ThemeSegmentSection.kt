package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideSettings
import kr.belrodex.speedometer.session.SpeedTheme
import kr.belrodex.speedometer.ui.components.icon

/** Speed theme Segmented section. */
@Composable
internal fun ColumnScope.ThemeSegmentSection(settings: RideSettings) {
    // remember keeps both lambdas stable across recompositions. onSelect is rebuilt only when
    // settings changes.
    Segmented(
        options = SpeedTheme.entries.map { it to L(it.titleKey) },
        selected = settings.speedTheme,
        onSelect = remember(settings) { { t: SpeedTheme -> settings.speedTheme = t } },
        modifier = Modifier.padding(12.dp),
        icon = remember { { t: SpeedTheme -> t.icon } },
    )
}
