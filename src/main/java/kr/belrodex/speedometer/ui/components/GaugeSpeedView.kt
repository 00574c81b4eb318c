/*
 * Draws an analog speedometer in Compose: a background arc, an optional overspeed band, a filled
 * arc and needle that follow a spring-animated fraction of the unit's gauge maximum, a dial of
 * ticks with labels, and a digital readout overlaid under the hub. GaugeSpeedView gets the target
 * fraction from GaugeSpeed.fraction, animates and clamps it, then feeds the same value to
 * drawGaugeArc and the needle rotation so arc and needle stay aligned. drawGaugeDial places ticks
 * with the same START_ANGLE/SWEEP degree mapping. One radius R, derived from the layout
 * constraints, sizes both the canvas drawing and the overlay column.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import kr.belrodex.core.RideFormat
import kr.belrodex.core.RideUnit
import kr.belrodex.speedometer.i18n.L

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * 아날로그 스피도미터 뷰. 240° 호가 [unit].gaugeMax 범위로 채워지며 애니메이션된다.
 * 중앙에는 디지털 값과 단위 라벨을 표시한다.
 *
 *  - 속도가 최댓값을 넘으면 호는 끝에서 멈추지만 디지털 값은 실제 속도를 그대로 보여준다.
 *  - [overspeedLimit]이 설정되고 최댓값 미만이면, 한도부터 최댓값까지의 구간이
 *    finish 색 트랙으로 그려진다.
 *
 * @param unit 속도 표시 단위 — 기본 [RideUnit.METRIC].
 */
@Composable
fun GaugeSpeedView(
    speedKmh: Double?,
    modifier: Modifier = Modifier,
    overspeedLimit: Double? = null,
    unit: RideUnit = RideUnit.METRIC,
) {
    // The tick range, the arc fraction and the overspeed band all scale from this per-unit
    // maximum.
    val maxSpeed = unit.gaugeMax
    // over decides the spoken overspeed suffix, the filled-arc color and the readout color.
    val over = isOverspeed(speedKmh, overspeedLimit)
    val targetFraction = GaugeSpeed.fraction(speedKmh, maxSpeed).toFloat()
    val animated by animateFloatAsState(
        targetValue = targetFraction,
        animationSpec = spring(dampingRatio = 0.92f, stiffness = 80.6f),
        label = "gauge",
    )
    // A spring with dampingRatio below 1 can overshoot its target, so the value is clamped to keep
    // the arc and needle inside the dial ends.
    val fraction = animated.coerceIn(0f, 1f)
    // 최댓값을 넘는 속도면 채워진 호를 finish 색으로 표시
    val exceedsMax = (speedKmh ?: 0.0) > maxSpeed

    val textMeasurer = rememberTextMeasurer()

    // A null speed shows "--" and also greys the needle and readout below.
    val valueText = speedKmh?.let { RideFormat.speed(it) } ?: "--"
    val trackColor = RideStyle.gray(0.2f)

    // clearAndSetSemantics drops the children's semantics, so screen readers hear only this label
    // and state, not the AutoSizeText readouts separately.
    val spoken = SpeedAccessibility.value(speedKmh, unit) + (if (over) L(", 과속") else "")
    val label = L("현재 속도")

    BoxWithConstraints(modifier = modifier.fillMaxSize().clearAndSetSemantics {
        contentDescription = label
        stateDescription = spoken
    }) {
        // R: 가용 폭과 높이에서 얻은 반지름 (최소 20dp)
        val byH = maxHeight.value / 1.62f
        // The stack of dial plus readout is 1.62·R tall and the dial is 2·R wide, so each axis
        // gives one bound; e.g. 400×300 dp gives byW 200 and byH ≈185.2, so R ≈185.2 dp.
        val byW = maxWidth.value / 2f
        // The smaller bound makes both axes fit; the 20 dp floor keeps the dial drawable in very
        // small boxes, where it can spill past the bounds.
        val R = maxOf(20f, minOf(byW, byH)).dp

        Canvas(modifier = Modifier.fillMaxSize()) {
            val r = R.toPx()
            val cx = size.width / 2f
            // 다이얼과 값 표시 묶음을 가용 영역 세로 중앙에 둔다
            val stackH = r * 1.62f
            // The stack's top is cy − r, so this centers the stack; e.g. height 600 px and r 300
            // gives stackH 486 and cy 357. cy ends up 0.19·r below the box middle, so the readout
            // column offset 0.59·R from the box center sits 0.4·R below the hub.
            val cy = (size.height - stackH) / 2f + r
            val lineWidth = r * 0.085f
            // Insetting by half the stroke puts the stroke's outer edge exactly at r.
            val arcR = r - lineWidth / 2f

            // 바탕 호
            drawGaugeArc(
                cx, cy, arcR, 0f, 1f,
                color = trackColor, lineWidth = lineWidth, cap = StrokeCap.Round,
            )

            // 과속 구간: 한도부터 최댓값까지
            if (overspeedLimit != null && overspeedLimit < maxSpeed) {
                // Skipped when the limit is at or above the maximum. The Butt cap makes the band
                // begin exactly at the limit's angle. It is drawn after the track and before the
                // fill, so the fill covers it.
                drawGaugeArc(
                    cx, cy, arcR,
                    from = GaugeSpeed.fraction(overspeedLimit, maxSpeed).toFloat(), to = 1f,
                    color = RideStyle.finish.copy(alpha = 0.55f), lineWidth = lineWidth,
                    cap = StrokeCap.Butt,
                )
            }

            // 채워진 호
            if (fraction > 0.001f) {
                // Skipped near zero, where a round-capped arc of almost no sweep would still show
                // a dot at the start.
                drawGaugeArc(
                    cx, cy, arcR, 0f, fraction,
                    color = if (exceedsMax || over) RideStyle.finish else RideStyle.accent,
                    lineWidth = lineWidth, cap = StrokeCap.Round,
                )
            }

            // 눈금 + 숫자
            drawGaugeDial(cx, cy, r, lineWidth, maxSpeed, textMeasurer)

            // 바늘 (현재 분획의 각도로 회전)
            val needleAngle = GaugeSpeed.START_ANGLE.toFloat() + fraction * GaugeSpeed.SWEEP.toFloat()
            // The path points along +x (angle 0, three o'clock), so rotating about the hub aims it
            // at needleAngle; it runs 0.56·r forward to the tip and 0.14·r behind the center.
            rotate(needleAngle, pivot = Offset(cx, cy)) {
                val a = 0.045f * r
                val needlePath = Path().apply {
                    moveTo(cx - 0.14f * r, cy - 0.60f * a)
                    lineTo(cx, cy - a)
                    lineTo(cx + 0.56f * r, cy - 0.008f * r)
                    lineTo(cx + 0.56f * r, cy + 0.008f * r)
                    lineTo(cx, cy + a)
                    lineTo(cx - 0.14f * r, cy + 0.60f * a)
                    close()
                }
                // 속도 값이 없으면 회색, 있으면 흰색
                drawPath(
                    needlePath,
                    color = if (speedKmh == null) RideStyle.secondaryText else Color.White,
                )
            }

            // 센터 허브
            drawCircle(color = Color.White, radius = 0.075f * r, center = Offset(cx, cy))
            // The hub is drawn last, so it covers the needle's base.
            drawCircle(color = Color.Black, radius = 0.04f * r, center = Offset(cx, cy))
        }

        // 중앙 디지털 값, 중심에서 0.59·R 아래에 오버레이
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = R * 0.59f)
                .width(R * 0.86f),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Readout colors: grey when there is no value, the finish color when over the limit,
            // otherwise white.
            val readoutIsMeasured = speedKmh != null
            // 값이 없으면 회색, 과속이면 finish 색, 그 외에는 흰색
            val readoutColor = if (!readoutIsMeasured) RideStyle.secondaryText
                else if (over) RideStyle.finish
                else Color.White
            // 숫자 값
            AutoSizeText(
                text = valueText,
                fontSize = R * 0.34f,
                modifier = Modifier.fillMaxWidth(),
                color = readoutColor,
                fontWeight = FontWeight.Black,
                minScale = 0.5f,
            )
            // 단위 라벨
            AutoSizeText(
                text = unit.speedLabel,
                fontSize = R * 0.12f,
                color = RideStyle.accent,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}


/**
 * 슬라이더로 속도를 바꿔 보는 계기판과, 값이 없을 때(`--`)의 계기판 프리뷰.
 */
@Preview
@Composable
private fun GaugePreview() {
    // The remembered state lets the slider recompose the gauge live and retrigger its spring
    // animation.
    var speed by remember { mutableFloatStateOf(23.4f) }
    Column(modifier = Modifier.background(RideStyle.background).padding(16.dp), horizontalAlignment = Alignment.Start) {
        Box(modifier = Modifier.height(300.dp)) {
            GaugeSpeedView(speedKmh = speed.toDouble())
        }
        Slider(
            value = speed,
            onValueChange = { speed = it },
            valueRange = 0f..80f,
        )
        // Shows the empty state: "--", with a grey needle and readout.
        Box(modifier = Modifier.height(160.dp)) { GaugeSpeedView(speedKmh = null) }
    }
}

/** 150°(7시 방향)에서 시작하는 240° 호의 [from]..[to] 분획을 그린다. */
private fun DrawScope.drawGaugeArc(
    cx: Float,
    cy: Float,
    r: Float,
    from: Float,
    to: Float,
    color: Color,
    lineWidth: Float,
    cap: StrokeCap,
) {
    // to is clamped first, then from is clamped to 0..f, so the sweep is never negative; e.g. from
    // 0.8 and to 0.5 gives from0 0.5 and a sweep of 0.
    val f = to.coerceIn(0f, 1f)
    val from0 = from.coerceIn(0f, f)
    // Angles are in degrees, measured clockwise from three o'clock as drawArc expects.
    val startAngle = GaugeSpeed.START_ANGLE.toFloat() + from0 * GaugeSpeed.SWEEP.toFloat()
    val sweep = (f - from0) * GaugeSpeed.SWEEP.toFloat()
    // The bounding square of side 2r is centered on (cx, cy), so the arc's stroke centerline has
    // radius r.
    drawArc(
        color = color,
        startAngle = startAngle,
        sweepAngle = sweep,
        useCenter = false,
        topLeft = Offset(cx - r, cy - r),
        size = Size(2 * r, 2 * r),
        style = Stroke(width = lineWidth, cap = cap),
    )
}

/**
 * 2 단위 눈금과 10 단위마다 굵은 눈금 및 숫자를 그린다.
 */
private fun DrawScope.drawGaugeDial(
    cx: Float,
    cy: Float,
    r: Float,
    lineWidth: Float,
    maxSpeed: Double,
    textMeasurer: TextMeasurer,
) {
    // The arc stroke covers r − lineWidth to r, so ticks start a further 0.035·r inside it.
    val outerR = r - lineWidth - 0.035f * r
    val step = 2.0
    // The integer cast truncates, so a maximum that is not a multiple of 2 ends the ticks below
    // it; e.g. 45 gives count 22, and the last tick is 44.
    val count = (maxSpeed / step).toInt()
    val valueStyle = TextStyle(
        color = Color.White,
        fontSize = (0.135f * r).toSp(),
        fontWeight = FontWeight.Bold,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )
    for (i in 0..count) {
        val tickValue = i * step
        // Every fifth tick of step 2 is a major tick at each multiple of 10, including the labeled
        // 0.
        val isMajor = (i % 5) == 0
        // The value maps linearly onto the sweep, so tickValue 0 lands at START_ANGLE and maxSpeed
        // lands at START_ANGLE + SWEEP.
        val angleDeg = GaugeSpeed.SWEEP * tickValue / maxSpeed + GaugeSpeed.START_ANGLE
        val rad = angleDeg * PI / 180
        val cosV = cos(rad).toFloat()
        val sinV = sin(rad).toFloat()
        val tickLen = r * (if (isMajor) 0.11f else 0.05f)
        val tickCol = if (isMajor) Color.White else RideStyle.gray(0.55f)
        val x0 = cx + outerR * cosV
        val y0 = cy + outerR * sinV
        val x1 = cx + (outerR - tickLen) * cosV
        val y1 = cy + (outerR - tickLen) * sinV
        drawLine(
            color = tickCol,
            start = Offset(x0, y0),
            end = Offset(x1, y1),
            strokeWidth = r * (if (isMajor) 0.022f else 0.012f),
            cap = StrokeCap.Round,
        )
        if (isMajor) {
            // Labels sit 0.115·r inward from the inner end of the major tick, along the same ray.
            val lx = outerR - tickLen - 0.115f * r
            val labelResult = textMeasurer.measure(
                text = tickValue.toInt().toString(),
                style = valueStyle,
                softWrap = false,
                maxLines = 1,
            )
            // Subtracting half the measured size centers each label on its point on the ray.
            drawText(
                textLayoutResult = labelResult,
                topLeft = Offset(
                    cx + lx * cosV - labelResult.size.width / 2f,
                    cy + lx * sinV - labelResult.size.height / 2f,
                ),
            )
        }
    }
}
