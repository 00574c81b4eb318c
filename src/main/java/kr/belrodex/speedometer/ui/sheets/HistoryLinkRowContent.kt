/*
 * Lays out the history row's contents from start to end: an accent icon, a title, the ride count
 * and a chevron, with the title taking the spare width.
 */
package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideSession
import kr.belrodex.speedometer.ui.components.RideStyle

@Composable
internal fun RowScope.HistoryLinkRowContent(session: RideSession) {
    // The null content description gives the icon no label of its own for accessibility services.
    Icon(Icons.AutoMirrored.Filled.ListAlt, null, tint = RideStyle.accent)
    Spacer(Modifier.width(12.dp))
    // Weight 1f gives the title all leftover width, which pushes the count and chevron to the
    // trailing edge.
    RowTitle(L("주행 기록"), Modifier.weight(1f))
    // The count is session.history.size turned into a string and passed with the %@ pattern, so
    // five entries give "5".
    Text(L("%@건", session.history.size.toString()), color = RideStyle.secondaryText, fontSize = 16.sp)
    Chevron()
}
