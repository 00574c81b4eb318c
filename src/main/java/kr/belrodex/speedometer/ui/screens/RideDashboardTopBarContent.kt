/*
 * Lays out the ride dashboard's top bar as one full-size row: a theme picker that takes the spare
 * width, a round settings button, and a GPS signal badge shown only while a ride is not idle and
 * locations can be received. The enclosing box's maxWidth sets the badge's cap so the picker keeps
 * its minimum width. Theme changes and settings taps go straight to the passed-in callbacks, and
 * no state is held here.
 */
package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kr.belrodex.core.RideSnapshot
import kr.belrodex.core.RideState
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.GPSSignal
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.session.SpeedTheme
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.SpeedThemePicker

@Composable
internal fun BoxWithConstraintsScope.RideDashboardTopBarContent(
    actions: RideActions,
    authorization: LocationAuthorization,
    snapshot: RideSnapshot,
    signal: GPSSignal,
    theme: SpeedTheme,
    onThemeChange: (SpeedTheme) -> Unit,
) {
    val settingsButtonWidth = 44.dp
    // Doubled below because three children leave two gaps: on a 360.dp bar the badge cap is 360 −
    // 44 − 16 = 300.dp minus TOP_BAR_PICKER_MIN_WIDTH, and it is never less than 40.dp.
    val settingsGap = 8.dp
    // Width left for the signal badge after the settings button, the gaps and the picker's minimum width.
    val badgeMaxWidth =
        (maxWidth - settingsButtonWidth - settingsGap * 2 - TOP_BAR_PICKER_MIN_WIDTH)
            .coerceAtLeast(40.dp)
    // The localized label is read during composition and captured by the semantics block, since
    // the button shows only an icon.
    val settingsDescription = L("설정")
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(settingsGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this box whatever width the fixed button and badge leave, and the
        // picker inside stops growing at 290.dp, start-aligned.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            SpeedThemePicker(theme, onThemeChange, Modifier.widthIn(max = 290.dp))
        }
        Box(
            modifier =
                Modifier
                    .size(settingsButtonWidth)
                    .clip(CircleShape)
                    .background(RideStyle.panel)
                    .clickable(
                        role = Role.Button,
                        onClick = actions.openSettings,
                    ).semantics { contentDescription = settingsDescription },
            contentAlignment = Alignment.Center,
        ) {
            // The icon's description is null because the surrounding Box already carries the
            // button's label, so screen readers announce it once.
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = null,
                modifier = Modifier.size(21.dp),
                tint = RideStyle.secondaryText,
            )
        }

        // When hidden, the row has only two children and only one gap is used.
        if (authorization.canReceiveLocations && snapshot.state != RideState.IDLE) {
            SignalBadge(authorization, signal, Modifier.widthIn(max = badgeMaxWidth))
        }
    }
}
