/*
 * Draws the ride control buttons as one full-width row, choosing which buttons appear from the
 * current RideState. RideControls turns each state into one or two ControlButton calls and passes
 * the caller's callbacks straight through, so the parent owns every state change and this code
 * only reports taps. While isSaving is true, the whole row is drawn at half opacity and each
 * button's click handling is switched off. ControlButton splits the row width equally through
 * weight and plays a haptic before running its action.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kr.belrodex.core.RideState
import kr.belrodex.speedometer.i18n.L

@Composable
fun RideControls(
    state: RideState,
    onStart: () -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onFinish: () -> Unit,
    modifier: Modifier = Modifier,
    isSaving: Boolean = false,
    buttonHeight: Dp = 68.dp,
) {
    // The alpha is applied to the whole row, so both buttons dim together while saving.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (isSaving) 0.5f else 1f),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Disabling only turns off clicks; the visual cue for the disabled state is the row-level
        // alpha above.
        val enabled = !isSaving
        when (state) {
            RideState.IDLE -> {
                ControlButton(
                    title = L("시작"),
                    icon = Icons.Filled.PlayArrow,
                    color = RideStyle.start,
                    text = Color.Black,
                    hint = L("주행 기록을 시작합니다"),
                    enabled = enabled,
                    buttonHeight = buttonHeight,
                    action = onStart
                )
            }
            RideState.RUNNING -> {
                ControlButton(
                    title = L("일시정지"),
                    icon = Icons.Filled.Pause,
                    color = RideStyle.pause,
                    text = Color.Black,
                    hint = L("주행 기록을 잠시 멈춥니다"),
                    enabled = enabled,
                    buttonHeight = buttonHeight,
                    action = onPause
                )
                // Finish appears in both RUNNING and PAUSED with white text, and it always sits to
                // the right of the pause or resume button.
                ControlButton(
                    title = L("종료"),
                    icon = Icons.Filled.Stop,
                    color = RideStyle.finish,
                    text = Color.White,
                    hint = L("주행을 끝냅니다"),
                    enabled = enabled,
                    buttonHeight = buttonHeight,
                    action = onFinish
                )
            }
            RideState.PAUSED -> {
                // This reuses the start colour and play icon from IDLE but calls onResume, so the
                // caller can tell a resume from a fresh start.
                ControlButton(
                    title = L("재개"),
                    icon = Icons.Filled.PlayArrow,
                    color = RideStyle.start,
                    text = Color.Black,
                    hint = L("주행 기록을 다시 시작합니다"),
                    enabled = enabled,
                    buttonHeight = buttonHeight,
                    action = onResume
                )
                ControlButton(
                    title = L("종료"),
                    icon = Icons.Filled.Stop,
                    color = RideStyle.finish,
                    text = Color.White,
                    hint = L("주행을 끝냅니다"),
                    enabled = enabled,
                    buttonHeight = buttonHeight,
                    action = onFinish
                )
            }
        }
    }
}

/**
 * 아이콘과 라벨을 가운데 정렬해 보여 주는 컨트롤 버튼.
 * - 최소 높이: max(64dp, buttonHeight).
 * - 누르면 햅틱 피드백 후 action을 호출한다.
 */
@Composable
private fun RowScope.ControlButton(
    title: String,
    icon: ImageVector,
    color: Color,
    text: Color,
    hint: String,
    enabled: Boolean,
    buttonHeight: Dp,
    action: () -> Unit
) {
    // Modifiers apply outside-in, so the trailing padding only insets the icon and label, while
    // the background and click area cover the padded box.
    val haptics = LocalHapticFeedback.current
    // The same remembered interaction source goes to both pressable and clickable, so presses seen
    // by clickable reach pressable; indication = null turns off the default ripple.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(RideStyle.cornerRadius)
    // The minimum height never drops below 64dp. For example, the default 68dp gives 68dp, while a
    // caller passing 48dp still gets 64dp.
    val buttonModifier = Modifier
        .weight(1f)
        .defaultMinSize(minHeight = maxOf(64.dp, buttonHeight))
        .pressable(interaction, shape)
        .background(color)
        .clickable(
            interactionSource = interaction,
            indication = null,
            enabled = enabled,
            onClickLabel = hint,
            role = Role.Button,
            onClick = {
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                action()
            }
        )
        .semantics(mergeDescendants = true) {
            // With mergeDescendants, the icon and label form one accessibility node announced as
            // the title, and the hint becomes the click action label.
            contentDescription = title
        }
        .padding(horizontal = 8.dp)
    Row(
        modifier = buttonModifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The description is null because the merged node already announces the title, so screen
        // readers do not read it twice.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = text
        )
        // 라벨이 버튼 폭을 넘으면 폭 안으로 자동 축소된다 (최소 0.6배).
        AutoSizeText(
            text = title,
            fontSize = 26.dp,
            modifier = Modifier.weight(1f, fill = false),
            color = text,
            fontWeight = FontWeight.Black,
            minScale = 0.6f
        )
    }
}

@Preview
@Composable
private fun RideControlsPreview() {
    // The preview shows every RideState, plus the saving case, with no-op callbacks and the
    // default 68dp button height.
    Column(
        modifier = Modifier
            .background(RideStyle.background)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        RideControls(RideState.IDLE, {}, {}, {}, {})
        RideControls(RideState.RUNNING, {}, {}, {}, {})
        RideControls(RideState.PAUSED, {}, {}, {}, {})
        // 저장 중: 컨트롤 row 50% 투명 + 버튼 비활성
        RideControls(RideState.PAUSED, {}, {}, {}, {}, isSaving = true)
    }
}
