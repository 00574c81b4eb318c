/*
 * Draws a compact battery status pill. BatteryBadge builds a spoken label and state text from the
 * level and the charging and power-saving flags. It gets the tint and fill fraction from
 * BatteryVisuals and passes them to BatteryIcon, which paints the outline, tip, proportional fill
 * and optional bolt on a 40×20 dp canvas. The row exposes one merged accessibility node, so the
 * child icons stay silent.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kr.belrodex.speedometer.i18n.L

/** 수치 없이 배터리 아이콘만 보여 주는 배지(채움/번개/절전 초록잎). */
@Composable
fun BatteryBadge(
    level: Int?,
    isCharging: Boolean,
    modifier: Modifier = Modifier,
    powerSaving: Boolean = false,
) {
    // 색으로만 구분하던 상태(충전/절전/부족)를 텍스트로 — 요약 음성 + 세부 상태.
    val label = L("배터리")
    // A null level yields only the unknown text and drops the charging suffix, but the
    // power-saving suffix is still appended. For example, level 60, charging and power saving
    // gives the percent text, then the charging suffix, then the power-saving suffix.
    val detail = when {
        level == null -> L("알 수 없음")
        else -> L("약 %@퍼센트", level.toString()) + (if (isCharging) L(", 충전 중") else "")
    } + (if (powerSaving) L(", 절전 모드 켜짐") else "")

    // 표시 규칙은 순수 로직(BatteryVisuals)에 있음.
    val color = BatteryVisuals.iconColor(level, isCharging)
    val fraction = BatteryVisuals.fillFraction(level, isCharging)
    // The bolt is hidden when the level is unknown, even while charging, so it agrees with the
    // unknown state text.
    val showBolt = isCharging && level != null

    Row(
        modifier = modifier
            .background(RideStyle.gray(0.10f), CircleShape)
            .clearAndSetSemantics {
                contentDescription = label
                stateDescription = detail
                role = Role.Button
            }
            .defaultMinSize(minHeight = 40.dp)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leaf is placed before the battery and shown only in power-saving mode.
        if (powerSaving) {
            Icon(
                Icons.Filled.Eco, contentDescription = null, // 상위 semantics 가 음성을 담당
                tint = Color(0.22f, 0.86f, 0.36f), modifier = Modifier.size(22.dp),
            )
        }
        BatteryIcon(fraction, showBolt, color)
    }
}

@Composable
private fun BatteryIcon(fraction: Float, bolt: Boolean, color: Color) {
    // 지오메트리: 몸통 테두리 + 끝 돌기 캡 + 내부 채움(가로비율) + 번개(중앙).
    Canvas(modifier = Modifier.size(width = 40.dp, height = 20.dp)) {
        // Sizes scale with the canvas. At 40×20 dp, stroke is 2.2, capW is 2.4, bodyW is 35.4 and
        // bodyH is 17.8. A stroke straddles its path, so the half-stroke topLeft offset keeps the
        // outline inside the canvas.
        val stroke = size.height * 0.11f
        val capW = size.width * 0.06f
        val bodyW = size.width - capW - stroke
        val bodyH = size.height - stroke
        val topLeft = Offset(stroke / 2f, stroke / 2f)
        val corner = CornerRadius(size.height * 0.28f)

        drawRoundRect(
            color = color, topLeft = topLeft,
            size = Size(bodyW, bodyH), cornerRadius = corner,
            style = Stroke(width = stroke),
        )
        // 양극 끝 돌기
        drawRoundRect(
            color = color,
            topLeft = Offset(
                topLeft.x + bodyW + stroke * 0.9f, size.height * 0.32f,
            ),
            size = Size(capW, size.height * 0.36f),
            cornerRadius = CornerRadius(capW / 2f),
        )
        // 내부 채움
        val inset = stroke * 1.5f
        // Inset is 1.5 strokes, which leaves a gap inside the outline. At the default size, innerW
        // is 28.8 dp and innerH is 11.2 dp.
        val innerW = (bodyW - inset * 2f)
        val innerH = (bodyH - inset * 2f)
        // The fill grows rightward from the left edge, so a fraction of 0.5 draws 14.4 dp. A
        // fraction of zero draws nothing at all.
        if (fraction > 0f) {
            drawRoundRect(
                color = color,
                topLeft = Offset(topLeft.x + inset, topLeft.y + inset),
                size = Size(innerW * fraction, innerH),
                cornerRadius = CornerRadius(size.height * 0.16f),
            )
        }
        if (bolt) {
            // 번개 실루엣(검은색 — 채움 위에서 글리프처럼 보이도록)
            val cx = topLeft.x + bodyW / 2f
            val cy = size.height / 2f
            val bh = size.height * 0.62f
            val bw = bh * 0.62f
            // The six points are point-symmetric about (cx, cy), which gives a zigzag with the
            // upper tip right of centre and the lower tip left.
            val path = Path().apply {
                moveTo(cx + bw * 0.15f, cy - bh / 2f)
                lineTo(cx - bw / 2f, cy + bh * 0.08f)
                lineTo(cx - bw * 0.02f, cy + bh * 0.08f)
                lineTo(cx - bw * 0.15f, cy + bh / 2f)
                lineTo(cx + bw / 2f, cy - bh * 0.08f)
                lineTo(cx + bw * 0.02f, cy - bh * 0.08f)
                close()
            }
            // The bolt stays black whatever the tint, so it reads as a cut-out over the fill.
            drawPath(path, Color.Black)
        }
    }
}

@Preview
@Composable
private fun BatteryBadgePreview() {
    Column(
        modifier = Modifier.background(Color.Black).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // These cover a high level, a low level, an unknown level, and charging combined with
        // power saving.
        BatteryBadge(level = 82, isCharging = false)
        BatteryBadge(level = 15, isCharging = false)
        BatteryBadge(level = null, isCharging = false)
        BatteryBadge(level = 60, isCharging = true, powerSaving = true)
    }
}
