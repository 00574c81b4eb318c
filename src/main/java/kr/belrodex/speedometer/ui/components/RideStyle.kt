/*
 * Holds the shared colours, sizes and overspeed animation timing for the ride screens, plus the
 * composables that choose and show the speed display for a SpeedTheme. SpeedView sends each theme
 * to a digital or gauge view and passes along the overspeed limit and unit. SpeedThemePicker lays
 * out one capsule cell per SpeedTheme entry, widening cells to icon plus text when there is room,
 * and reports a choice through onThemeChange. The preview connects the picker to local state, so
 * choosing a theme redraws the SpeedView under it.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kr.belrodex.core.RideUnit
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideSettings
import kr.belrodex.speedometer.session.SpeedTheme

/**
 * Colours given as floats use channels in 0..1 with alpha 1. pause and warning are separate values
 * that happen to match, so changing one leaves the other as it is.
 */
object RideStyle {
    val background = Color.Black
    val panel = Color(0xFF1A1A1A)
    val panelStroke = Color(0xFF383838)
    val secondaryText = Color(0xFFB8B8B8)   // muted gray
    val accent = Color(0.70f, 0.90f, 0.25f) // yellow-green
    val start = Color(0.22f, 0.86f, 0.36f)  // green
    val pause = Color(1f, 0.74f, 0.04f)     // amber
    val finish = Color(1f, 0.25f, 0.21f)    // red
    val warning = Color(1f, 0.74f, 0.04f)   // amber

    // cornerRadius 16, red-tinted overspeed state,
    // fast-on/slow-off animation (reduce-motion → snap).
    val cornerRadius = 16.dp
    /**
     * Alpha fractions in 0..1 for the overspeed tint and border.
     */
    const val overspeedTintOpacity = 0.24f
    const val overspeedBorderOpacity = 0.6f
    val overspeedBackground = Color(0xFF3D0F0D)   // deep-red overspeed ground
    val overspeedBorderWidth = 2.dp

    /**
     * Equal channels give a neutral gray: white = 0 is black and 1 is white, with alpha defaulting
     * to opaque.
     */
    fun gray(white: Float, alpha: Float = 1.0f): Color =
        Color(white, white, white, alpha)

    /**
     * on = true is the change into overspeed, which takes 400 ms, and turning off takes 600 ms.
     * reduceMotion overrides both, so the value jumps at once whatever on is.
     */
    fun overspeedAnimation(on: Boolean, reduceMotion: Boolean): AnimationSpec<Float> =
        if (reduceMotion) snap()
        else if (on) tween(durationMillis = 400, easing = EaseIn)
        else tween(durationMillis = 600, easing = EaseOut)
}

/** 속도 화면의 3가지 테마 이름과 아이콘. */
val SpeedTheme.title: String get() = L(titleKey)

/**
 * The when has no else branch, so a new SpeedTheme entry will not compile until it gets an icon
 * here and a branch in SpeedView.
 */
val SpeedTheme.icon: ImageVector
    get() = when (this) {
        SpeedTheme.DIGITAL -> Icons.Filled.Pin
        SpeedTheme.GAUGE -> Icons.Filled.Speed
        SpeedTheme.MAP -> Icons.Filled.Map
    }

/** 현재 테마의 속도 화면. 지도 테마는 디지털과 동일하다 */
@Composable
fun SpeedView(
    theme: SpeedTheme,
    speedKmh: Double?,
    modifier: Modifier = Modifier,
    overspeedLimit: Double? = null,
    unit: RideUnit = RideUnit.METRIC,
) {
    // Every branch receives the same speed, modifier, limit and unit, so only the chosen view
    // differs between themes.
    when (theme) {
        SpeedTheme.DIGITAL -> DigitalSpeedView(speedKmh, modifier, overspeedLimit, unit)
        SpeedTheme.GAUGE -> GaugeSpeedView(speedKmh, modifier, overspeedLimit, unit)
        SpeedTheme.MAP -> DigitalSpeedView(speedKmh, modifier, overspeedLimit, unit)
    }
}

/** 속도 화면 과속 판정. RideSettings.isOverspeed에 위임한다 */
fun isOverspeed(speedKmh: Double?, limit: Double?): Boolean = RideSettings.isOverspeed(speedKmh, limit)

/// 3-테마 전환 컨트롤. 선택된 셀은 강조색 배경으로 표시한다.
/// 줄폭이 충분하면 전부 글자+아이콘, 좁으면 선택된 셀만 글자로 펼치고
/// 나머지는 아이콘만 둔다.
@Composable
fun SpeedThemePicker(
    theme: SpeedTheme,
    onThemeChange: (SpeedTheme) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The order of entries sets the left-to-right order of the cells.
    val all = SpeedTheme.entries
    val haptics = LocalHapticFeedback.current
    // BoxWithConstraints supplies maxWidth for the layout choice. With the three themes, 300 dp
    // gives (300 − 6) / 3 = 98 dp per cell, which is at least 84 dp, so every cell shows text. 250
    // dp gives about 81.3 dp, so only the selected cell shows text.
    BoxWithConstraints(modifier) {
        // 캡슐 테두리·안쪽 여백(6dp)을 뺀 폭을 셀 수로 나눠 판단한다
        val wide = (maxWidth - 6.dp) / all.size >= PICKER_FULL_ITEM_WIDTH
        Row(
            Modifier
                .background(RideStyle.panel, CircleShape)
                .border(1.dp, RideStyle.panelStroke, CircleShape)
                .padding(3.dp),
        ) {
            for (item in all) {
                val selected = item == theme
                // The selected cell always shows its text. Text cells share the leftover row width
                // by weight, and icon-only cells stay fixed at 46 dp.
                val showText = wide || selected
                val label = L("속도 표시 %@", item.title)
                val content = if (selected) Color.Black else Color.White
                val itemMod = if (showText) Modifier.weight(1f) else Modifier.width(PICKER_ICON_ITEM_WIDTH)
                // The keys rebuild the lambda when theme or the callback changes, so it never
                // compares against a stale theme. Tapping the already selected cell does nothing:
                // no haptic and no callback.
                val itemClick = remember(item, theme, haptics, onThemeChange) {
                    {
                        if (item != theme) {
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onThemeChange(item)
                        }
                    }
                }
                // clearAndSetSemantics replaces the icon and text semantics, so each cell is
                // announced as one tab with this label. The accessibility click calls
                // onThemeChange without the selected check or the haptic that a tap goes through.
                val itemSemantics: SemanticsPropertyReceiver.() -> Unit = remember(label, selected, onThemeChange, item) {
                    {
                        contentDescription = label
                        this.selected = selected
                        role = Role.Tab
                        onClick {
                            onThemeChange(item)
                            true
                        }
                    }
                }
                // Modifier order matters here. clip comes before background, so the accent fill is
                // a capsule. clickable comes before padding, so the padded area also takes taps.
                // The 44 dp minimum height keeps each cell a usable touch target. The remembered
                // interaction source with a null indication removes the press effect.
                Row(
                    itemMod
                        .defaultMinSize(minHeight = 44.dp)
                        .clip(CircleShape)
                        .background(if (selected) RideStyle.accent else Color.Transparent)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { itemClick() }
                        .clearAndSetSemantics(itemSemantics)
                        .padding(horizontal = if (showText) 10.dp else 4.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Content is black on the accent fill and white otherwise. The icon has a null
                    // description because the cell's semantics were already replaced.
                    Icon(item.icon, null, Modifier.size(20.dp), tint = content)
                    if (showText) {
                        Spacer(Modifier.width(6.dp))
                        AutoSizeText(
                            item.title,
                            16.dp,
                            Modifier.weight(1f),
                            content,
                            FontWeight.Bold,
                            0.7f
                        )
                    }
                }
            }
        }
    }
}

/**
 * Minimum width per cell, after the 6 dp of capsule padding, for every cell to show icon and text.
 */
private val PICKER_FULL_ITEM_WIDTH = 84.dp

/**
 * Fixed width of an unselected icon-only cell in the narrow layout.
 */
private val PICKER_ICON_ITEM_WIDTH = 46.dp

@Preview
@Composable
private fun SpeedThemePickerPreview() {
    // Local state lets the preview's picker drive the SpeedView below it.
    var theme by remember { mutableStateOf(SpeedTheme.DIGITAL) }
    Column(
        Modifier.background(RideStyle.background).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SpeedThemePicker(theme = theme, onThemeChange = { theme = it }, modifier = Modifier.width(300.dp))
        Box(Modifier.height(260.dp), contentAlignment = Alignment.TopStart) {
            SpeedView(theme = theme, speedKmh = 27.4)
        }
    }
}
