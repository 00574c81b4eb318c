/*
 * Full-screen location-permission notice and a compact GPS signal badge for the ride screen.
 * PermissionNotice offers FirstThatFits three versions of the same NoticeContent: with icon,
 * without icon, and without icon inside a vertical scroll. NoticeContent turns a
 * LocationAuthorization into a title, an optional guidance line and an action button whose target
 * depends on the authorization. SignalBadge folds authorization and GPSSignal into a single
 * SignalKind, then picks icon, label, spoken description and tint from it. The badge measures its
 * label and shows only the icon when the text would not fit even at its minimum scale.
 */
package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GpsNotFixed
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.GPSSignal
import kr.belrodex.speedometer.session.LocationAuthorization
import kr.belrodex.speedometer.ui.components.AutoSizeText
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.fixedSp
import kr.belrodex.speedometer.ui.components.pressable

/**
 * Used both in the badge's fit check and as AutoSizeText's minScale. The check therefore assumes
 * the text can shrink to this fraction, and the two uses must change together.
 */
private const val SIGNAL_TEXT_MIN_SCALE = 0.7f

/**
 * 위치 접근이 막혔을 때 보여 주는 전체 화면 안내입니다.
 */
@Composable
fun PermissionNotice(
    authorization: LocationAuthorization,
    onRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape is shared by the background, the warning border and the clip, so fill, outline and
    // clipped content all follow the same corners.
    val shape = RoundedCornerShape(RideStyle.cornerRadius)
    Box(
        modifier =
            modifier
                .fillMaxSize()
                .background(RideStyle.panel, shape)
                .border(2.dp, RideStyle.warning, shape)
                .clip(shape),
        contentAlignment = Alignment.Center,
    ) {
        // 아이콘 유무와 스크롤 여부를 사용 가능한 공간에 맞춰 고릅니다.
        FirstThatFits(
            false,
            Modifier.fillMaxSize(),
            listOf<@Composable () -> Unit>(
                {
                    NoticeContent(authorization, onRequest, showsIcon = true)
                },
                {
                    NoticeContent(authorization, onRequest, showsIcon = false)
                },
                {
                    // This is the last resort, with no icon and scrolling, so the title and button
                    // stay reachable on the smallest heights.
                    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                        NoticeContent(authorization, onRequest, showsIcon = false)
                    }
                },
            ),
        )
    }
}

@Composable
private fun NoticeContent(
    authorization: LocationAuthorization,
    onRequest: () -> Unit,
    showsIcon: Boolean,
) {
    // Captured during composition because the click lambda below runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    // RESTRICTED gets its own title. Every other value apart from NOT_DETERMINED, such as DENIED
    // or LOCATION_OFF, shares the "access off" title.
    val title =
        when (authorization) {
            LocationAuthorization.NOT_DETERMINED -> L("위치 접근이 필요합니다")
            LocationAuthorization.RESTRICTED -> L("위치 서비스가 제한되어 있습니다")
            else -> L("위치 접근이 꺼져 있습니다")
        }
    Column(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (showsIcon) {
            Icon(Icons.Filled.LocationOff, null, modifier = Modifier.size(34.dp), tint = RideStyle.warning)
        }
        FixedText(title, size = 20.dp, weight = FontWeight.Black, color = Color.White, textAlign = TextAlign.Center)
        // Only shown when the authorization supplies a guidance message. A null leaves just the
        // title and button.
        val detail = authorization.guidanceMessage
        if (detail != null) {
            FixedText(
                detail,
                size = 15.dp,
                weight = FontWeight.Medium,
                color = RideStyle.secondaryText,
                textAlign = TextAlign.Center,
            )
        }
        // RESTRICTED gets no button at all, because neither a permission request nor a settings
        // page is offered for it.
        if (authorization != LocationAuthorization.RESTRICTED) {
            val shape = RoundedCornerShape(14.dp)
            // Remembered so it survives recomposition. The same source goes to pressable and to
            // clickable, and indication is null, so clickable draws no ripple of its own.
            val interaction = remember { MutableInteractionSource() }
            Box(
                modifier =
                    Modifier.fillMaxWidth()
                        .defaultMinSize(minHeight = 52.dp)
                        .pressable(interaction, shape)
                        .background(RideStyle.warning, shape)
                        .clickable(
                            interactionSource = interaction,
                            indication = null,
                            role = Role.Button,
                        ) {
                            // NOT_DETERMINED can still ask in-app through onRequest. LOCATION_OFF
                            // opens the device location settings. Any other state, for example
                            // DENIED, opens the app's settings page.
                            when (authorization) {
                                LocationAuthorization.NOT_DETERMINED -> onRequest()
                                LocationAuthorization.LOCATION_OFF -> AppSettings.openLocationSettings(context)
                                else -> AppSettings.open(context)
                            }
                        },
                contentAlignment = Alignment.Center,
            ) {
                // The label follows the same split as the click handler, with "allow" only for
                // NOT_DETERMINED and "open settings" otherwise.
                val label =
                    if (authorization == LocationAuthorization.NOT_DETERMINED) {
                        L("위치 접근 허용")
                    } else {
                        L("설정 열기")
                    }
                FixedText(label, size = 19.dp, weight = FontWeight.Black, color = Color.Black, textAlign = TextAlign.Center)
            }
        }
    }
}

/** GPS 신호 배지입니다. 정보성이라 터치 영역을 주지 않되, 경고(접근 축소)는 설정으로 보냅니다. */
@Composable
fun SignalBadge(
    authorization: LocationAuthorization,
    signal: GPSSignal,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Reduced accuracy outranks the signal, so REDUCED_ACCURACY with a WEAK or GOOD signal still
    // shows REDUCED. Any signal other than GOOD or WEAK falls through to NONE.
    val kind =
        when {
            authorization == LocationAuthorization.REDUCED_ACCURACY -> SignalKind.REDUCED
            signal == GPSSignal.GOOD -> SignalKind.GOOD
            signal == GPSSignal.WEAK -> SignalKind.WEAK
            else -> SignalKind.NONE
        }
    val icon =
        when (kind) {
            SignalKind.GOOD -> Icons.Filled.NearMe
            SignalKind.WEAK -> Icons.Filled.Warning
            SignalKind.NONE -> Icons.Filled.LocationOff
            SignalKind.REDUCED -> Icons.Filled.GpsNotFixed
        }
    val label =
        when (kind) {
            // The GOOD label is a fixed string that does not go through L, while the other labels
            // do.
            SignalKind.GOOD -> "GPS"
            SignalKind.WEAK -> L("GPS 약함")
            SignalKind.NONE -> L("GPS 찾는 중")
            SignalKind.REDUCED -> L("정확한 위치 꺼짐")
        }
    val description =
        when (kind) {
            SignalKind.GOOD -> L("GPS 수신 양호")
            SignalKind.WEAK -> L("GPS 신호가 약합니다")
            SignalKind.NONE -> L("GPS 신호를 찾는 중입니다")
            SignalKind.REDUCED -> L("정확한 위치가 꺼져 있습니다")
        }
    // Only GOOD uses the quiet secondary colour. WEAK, NONE and REDUCED all use the warning
    // colour.
    val tint = if (kind == SignalKind.GOOD) RideStyle.secondaryText else RideStyle.warning
    // 경고(접근 축소)만 설정으로 보냅니다.
    val interactive = kind == SignalKind.REDUCED
    val actionHint = L("설정을 엽니다")
    val measurer = rememberTextMeasurer()
    val labelTextSize = 13.dp
    val labelFontSize = labelTextSize.fixedSp()
    // 좁을 때 아이콘만 남깁니다.
    BoxWithConstraints(
        modifier =
            modifier
                .then(
                    if (interactive) {
                        // The clip comes before clickable so the touch feedback is bounded by the
                        // circle. The 44dp minimum height gives the only tappable state a larger
                        // target than the 32dp pill.
                        Modifier.defaultMinSize(minHeight = 44.dp).clip(CircleShape)
                            .clickable(
                                onClick = { AppSettings.open(context) },
                            )
                            .clearAndSetSemantics {
                                role = Role.Button
                                contentDescription = description
                                onClick(actionHint) {
                                    AppSettings.open(context)
                                    true
                                }
                            }
                    } else {
                        // Non-interactive states expose only the description, with no click
                        // action, so screen readers read the badge as plain information.
                        Modifier.clearAndSetSemantics { contentDescription = description }
                    },
                ),
        contentAlignment = Alignment.Center,
    ) {
        val maxWidthPx = constraints.maxWidth
        val bounded = constraints.hasBoundedWidth
        // This is the space around the label: 10dp horizontal padding on each side, the 15dp icon
        // and the 5dp gap, totalling 40dp converted to pixels.
        val chrome = with(LocalDensity.current) { (10.dp * 2 + 15.dp + 5.dp).toPx() }
        // Keyed on every input, so the label is only re-measured when the text, font size, width
        // limit or chrome change.
        val showsText =
            remember(label, labelFontSize, maxWidthPx, bounded, chrome) {
                // With unbounded width there is no limit to check against, so the text is always
                // shown.
                if (!bounded) {
                    true
                } else {
                    // The unwrapped single-line width is scaled to its smallest allowed size and
                    // compared with what remains after chrome. Example at density 2: chrome is
                    // 80px, and a 100px label needs 70px, so the text shows only when maxWidth is
                    // at least 150px.
                    measurer.measure(
                        text = label,
                        style = TextStyle(fontSize = labelFontSize, fontWeight = FontWeight.Bold),
                        softWrap = false,
                        maxLines = 1,
                    ).size.width * SIGNAL_TEXT_MIN_SCALE <= maxWidthPx - chrome
                }
            }
        Row(
            modifier =
                Modifier.background(RideStyle.panel, CircleShape)
                    .defaultMinSize(minHeight = 32.dp)
                    .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Icon(icon, null, modifier = Modifier.size(15.dp), tint = tint)
            // When this is false only the icon remains. The label is still spoken through the
            // description set above.
            if (showsText) {
                AutoSizeText(label, fontSize = labelTextSize, color = tint, fontWeight = FontWeight.Bold, minScale = SIGNAL_TEXT_MIN_SCALE)
            }
        }
    }
}

@Preview
@Composable
private fun PermissionNoticePreview() {
    Column(
        modifier = Modifier.background(RideStyle.background).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The weights split the preview column's leftover height 1 : 0.6 between the DENIED and
        // NOT_DETERMINED notices, exercising the icon-less and scrolling fallbacks.
        PermissionNotice(LocationAuthorization.DENIED, onRequest = {}, modifier = Modifier.weight(1f))
        PermissionNotice(LocationAuthorization.NOT_DETERMINED, onRequest = {}, modifier = Modifier.weight(0.6f))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            SignalBadge(LocationAuthorization.AUTHORIZED, GPSSignal.GOOD)
            SignalBadge(LocationAuthorization.AUTHORIZED, GPSSignal.NONE)
            // Pairs REDUCED_ACCURACY with a WEAK signal to show that the reduced-accuracy badge
            // takes precedence over the signal.
            SignalBadge(LocationAuthorization.REDUCED_ACCURACY, GPSSignal.WEAK)
        }
    }
}
