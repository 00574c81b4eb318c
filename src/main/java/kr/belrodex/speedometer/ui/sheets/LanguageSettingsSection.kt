/*
 * Shows the language row for the current settings and writes each picked value straight back into
 * settings.language.
 */
package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kr.belrodex.speedometer.session.RideSettings

@Composable
internal fun ColumnScope.LanguageSettingsSection(
    settings: RideSettings,
) {
    val language = settings.language
    val onLanguageChange = remember(settings) {
        { value: String -> settings.language = value }
    }
    LanguageRow(language, onLanguageChange)
}
