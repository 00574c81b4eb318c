/*
 * Draws one frame of an animated cyclist on a road into a Compose DrawScope, using fixed
 * coordinates with the road line at y 172 across a width of 300. The only input is the time value,
 * so the same time always gives the same frame. The crank phase derived from CADENCE drives the
 * pedals, the wheel spin and the body bob. The road dashes, speed lines, dust and sweat each loop
 * on time modulo one. Shapes are painted back to front: far leg, wheels, frame, torso, near leg,
 * arm, then head. Later shapes cover earlier ones, so reordering calls changes what overlaps.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

// 페달을 밟는 자전거 라이더 스플래시 애니메이션(도로, 속도선, 먼지, 땀방울). 모두 순수 Compose Canvas.
internal object SplashRider {
    /**
     * Crank revolutions per unit of time: at 2.3, one full pedal turn takes about 0.435 time
     * units.
     */
    const val CADENCE = 2.3

    val frameColor = Color.White
    val red = Color(0.93f, 0.18f, 0.20f)
    val tire = RideStyle.gray(0.78f)
    val navy = Color(0.13f, 0.17f, 0.36f)
    val teal = Color(0.25f, 0.66f, 0.66f)
    val cream = Color(0.96f, 0.94f, 0.88f)
    val pants = RideStyle.gray(0.52f)
    val pantsFar = RideStyle.gray(0.36f)
    val skin = Color(0.96f, 0.80f, 0.66f)
    val shoe = RideStyle.gray(0.92f)

    private fun DrawScope.line(a: Offset, b: Offset, color: Color, width: Float, cap: StrokeCap = StrokeCap.Butt) =
        drawLine(color, a, b, width, cap)

    private fun DrawScope.fillEllipse(x: Float, y: Float, w: Float, h: Float, color: Color) =
        drawOval(color, Offset(x, y), Size(w, h))

    private fun DrawScope.strokeEllipse(x: Float, y: Float, w: Float, h: Float, color: Color, width: Float) =
        drawOval(color, Offset(x, y), Size(w, h), style = Stroke(width))

    private fun polyline(points: List<Offset>): Path = Path().apply {
        moveTo(points[0].x, points[0].y)
        for (i in 1 until points.size) lineTo(points[i].x, points[i].y)
    }

    private fun roundStroke(width: Float) = Stroke(width, cap = StrokeCap.Round, join = StrokeJoin.Round)

    /**
     * Keeps no state between calls; the caller animates by passing a growing time, and nothing
     * here scales to the canvas size.
     */
    fun draw(scope: DrawScope, time: Double) {
        with(scope) {
            val phase = CADENCE * time * 2.0 * PI
            // Runs at twice the crank frequency with an amplitude of 1.6, so the hip, shoulder,
            // head and elbow bob once per pedal stroke.
            val pump = (1.6 * sin(2.0 * phase)).toFloat()
            val world = 172f
            val cs = cos(phase).toFloat()
            val sn = sin(phase).toFloat()

            // Road
            line(Offset(0f, world), Offset(300f, world), RideStyle.gray(0.25f), 2f)
            val spacing = 60f
            // Wraps at the dash spacing, so the dashes slide left 260 per time unit and repeat
            // seamlessly; for example, time 0.5 gives 130 % 60 = 10.
            val dscroll = ((260.0 * time) % spacing).toFloat()
            // Seven dashes starting at x 20 minus the scroll are enough to cover the 300-wide road
            // after any wrap.
            for (i in 0..6) {
                val x = i * spacing - dscroll + 20f
                line(Offset(x, world + 8f), Offset(x + 22f, world + 8f), RideStyle.gray(0.32f), 3f, StrokeCap.Round)
            }
            // speed lines
            for (i in 0 until 5) {
                val sp = 0.55 + i * 0.07
                // Each line has its own period (0.55 up to 0.83) and offset, so they never move in
                // step. As sph runs from 0 to 1, the line moves 120 to the left and its alpha
                // fades from 0.8 to 0.
                val sph = ((time / sp + i * 0.37) % 1.0).toFloat()
                val y = (34 + i * 24).toFloat()
                val x = 110f - 120f * sph
                line(Offset(x, y), Offset(x - 26f - (i % 2) * 10f, y), RideStyle.accent.copy(alpha = ((1f - sph) * 0.8f).coerceIn(0f, 1f)), 3f, StrokeCap.Round)
            }

            val rear = Offset(78f, 130f)
            val front = Offset(218f, 130f)
            // The wheels turn at 0.9 times the crank angle, passed to wheel as the spoke rotation.
            val wspin = phase * 0.9
            // Faint flat ovals at road level under each wheel act as shadows.
            for (ctr in listOf(rear, front)) fillEllipse(ctr.x - 30f, world - 3f, 60f, 7f, Color.White.copy(alpha = 0.07f))

            // dust puffs behind the rear wheel
            for (i in 0 until 3) {
                // The three puffs are a third of a cycle apart. Each grows from radius 3 to 10
                // while drifting back and up and fading from 0.35 alpha to zero.
                val pp = ((1.9 * time + i / 3.0) % 1.0).toFloat()
                val radius = 3f + 7f * pp
                val puff = Offset(rear.x - 30f - 42f * pp, world - 5f - 12f * pp)
                fillEllipse(puff.x - radius, puff.y - radius, radius * 2f, radius * 2f, RideStyle.gray(0.7f, ((1f - pp) * 0.35f).coerceIn(0f, 1f)))
            }

            val bb = Offset(138f, 130f)
            val seat = Offset(120f, 70f)
            val headTop = Offset(198f, 70f)
            val headBot = Offset(202f, 86f)
            val bar = Offset(208f, 58f)

            val crank = 17f
            // The two pedals sit at opposite ends of a 17-long crank around bb; at phase 0, pF is
            // (155, 130) and pN is (121, 130).
            val pF = Offset(bb.x + crank * cs, bb.y + crank * sn)
            val pN = Offset(bb.x - crank * cs, bb.y - crank * sn)

            val hip = Offset(122f, 55f + 0.4f * pump)
            val shoulder = Offset(176f, 31f + pump)
            val head = Offset(191f, 15f + pump)

            // The far leg is drawn before the wheels and frame so the bike covers it; the near leg
            // comes later, after the torso.
            leg(pN, pantsFar, hip)
            wheel(rear, wspin); wheel(front, wspin)

            val frame = Path().apply {
                moveTo(rear.x, rear.y); lineTo(bb.x, bb.y); lineTo(seat.x, seat.y); lineTo(rear.x, rear.y)
                moveTo(122f, 78f); lineTo(headTop.x, headTop.y)
                moveTo(bb.x, bb.y); lineTo(headBot.x, headBot.y)
            }
            drawPath(frame, frameColor, style = roundStroke(5f))
            drawPath(polyline(listOf(Offset(197f, 62f), headBot, front)), frameColor, style = roundStroke(5f))
            line(Offset(bb.x, bb.y - 8f), Offset(rear.x, rear.y - 4f), RideStyle.gray(0.42f), 1.5f)
            line(Offset(bb.x, bb.y + 8f), Offset(rear.x, rear.y + 4f), RideStyle.gray(0.42f), 1.5f)
            fillEllipse(rear.x - 5f, rear.y - 5f, 10f, 10f, RideStyle.gray(0.42f))

            line(Offset(150f, 116f), Offset(162f, 104f), RideStyle.accent, 7f, StrokeCap.Round)
            line(Offset(172f, 106f), Offset(192f, 92f), red, 2.5f, StrokeCap.Round)
            line(Offset(140f, 78f), Offset(160f, 75f), red, 2.5f, StrokeCap.Round)
            line(Offset(205f, 96f), Offset(211f, 112f), red, 2.5f, StrokeCap.Round)

            drawPath(Path().apply { moveTo(106f, 65f); quadraticBezierTo(118f, 62f, 132f, 67f) }, RideStyle.gray(0.3f), style = Stroke(6f, cap = StrokeCap.Round))
            drawPath(Path().apply { moveTo(197f, 62f); quadraticBezierTo(216f, 52f, 214f, 66f) }, red, style = Stroke(5f, cap = StrokeCap.Round))

            line(pN, pF, RideStyle.gray(0.60f), 4f, StrokeCap.Round)
            fillEllipse(bb.x - 9f, bb.y - 9f, 18f, 18f, RideStyle.gray(0.30f))
            strokeEllipse(bb.x - 9f, bb.y - 9f, 18f, 18f, RideStyle.gray(0.62f), 2f)
            for (pd in listOf(pN, pF)) line(Offset(pd.x - 7f, pd.y), Offset(pd.x + 7f, pd.y), RideStyle.gray(0.40f), 4f, StrokeCap.Round)

            // The torso is three 30-wide strokes along the hip-to-shoulder segment. Their ranges
            // overlap at 0.34–0.40 and 0.66–0.72, so no gap shows between the colour bands.
            for ((a, b, col) in listOf(
                Triple(0.00f, 0.40f, navy), Triple(0.34f, 0.72f, teal), Triple(0.66f, 1.00f, cream)
            )) line(along(hip, shoulder, a), along(hip, shoulder, b), col, 30f, StrokeCap.Round)
            val midA = along(hip, shoulder, 0.02f)
            line(Offset(midA.x - 9f, midA.y + 12f), Offset(midA.x + 10f, midA.y + 14f), Color.Black.copy(alpha = 0.25f), 2f, StrokeCap.Round)

            line(Offset(shoulder.x + 4f, shoulder.y - 6f), Offset(head.x - 3f, head.y + 8f), skin, 9f, StrokeCap.Round)
            fillEllipse(shoulder.x - 24f, shoulder.y - 15f, 26f, 19f, cream)
            strokeEllipse(shoulder.x - 24f, shoulder.y - 15f, 26f, 19f, Color.Black.copy(alpha = 0.1f), 1f)

            leg(pF, pants, hip)
            val elbow = Offset(194f, 54f + 0.6f * pump)
            drawPath(polyline(listOf(shoulder, elbow, bar)), navy, style = roundStroke(13f))
            line(Offset(bar.x - 7f, bar.y - 2f), Offset(bar.x - 3f, bar.y + 1f), teal, 13f, StrokeCap.Butt)
            fillEllipse(bar.x - 5f, bar.y - 6f, 12f, 12f, skin)

            fillEllipse(head.x - 13f, head.y - 13f, 26f, 26f, skin)
            drawPath(Path().apply {
                // With forceMoveTo set, the path starts at the arc's start point, then closes
                // through a point just below the head centre to form a wedge.
                arcTo(Rect(head, 13f), 95f, 105f, true); lineTo(head.x - 2f, head.y + 2f); close()
            }, RideStyle.gray(0.12f))
            fillEllipse(head.x - 3f, head.y, 6f, 8f, skin)
            drawPath(Path().apply {
                arcTo(Rect(Offset(head.x, head.y - 1f), 14.5f), 170f, 190f, true); close()
            }, navy)
            line(Offset(head.x + 10f, head.y - 2f), Offset(head.x + 27f, head.y + 2f), navy, 5f, StrokeCap.Round)
            fillEllipse(head.x - 2.5f, head.y - 18f, 5f, 4f, navy) // 모자 꼭대기
            // sweat
            for (j in 0..1) {
                // The two sweat drops are half a cycle apart, each looping every 1/1.6 time units.
                // Each moves back and up from the head while fading out.
                val dt = ((time * 1.6 + j * 0.5) % 1.0).toFloat()
                val d = Offset(head.x - 16f - 22f * dt, head.y - 6f - 10f * dt + j * 9f)
                fillEllipse(d.x - 2.5f, d.y - 2.5f, 5f, 5f, Color(0.55f, 0.82f, 1f, (1f - dt).coerceIn(0f, 1f)))
            }
        }
    }

    /**
     * Linear interpolation between the two points: t 0 gives hip, t 1 gives shoulder, and 0.5 the
     * midpoint.
     */
    private fun along(hip: Offset, shoulder: Offset, t: Float) =
        Offset(hip.x + (shoulder.x - hip.x) * t, hip.y + (shoulder.y - hip.y) * t)

    private fun DrawScope.wheel(center: Offset, phase: Double) {
        val r = 40f
        val spokes = Path()
        for (i in 0 until 12) {
            // Twelve spokes spaced PI/6 (30°) apart are rotated together by phase and end 3 inside
            // the 40 rim radius.
            val a = phase + i * PI / 6
            spokes.moveTo(center.x, center.y)
            spokes.lineTo(center.x + (r - 3f) * cos(a).toFloat(), center.y + (r - 3f) * sin(a).toFloat())
        }
        drawPath(spokes, RideStyle.gray(0.50f), style = Stroke(1f))
        strokeEllipse(center.x - r, center.y - r, 2 * r, 2 * r, tire, 5f)
        strokeEllipse(center.x - (r - 5f), center.y - (r - 5f), 2 * (r - 5f), 2 * (r - 5f), RideStyle.gray(0.42f), 2f)
        fillEllipse(center.x - 4f, center.y - 4f, 8f, 8f, RideStyle.gray(0.70f))
    }

    private fun DrawScope.leg(foot: Offset, color: Color, hip: Offset) {
        val upper = 44f
        val lower = 44f
        val anchor = Offset(foot.x, foot.y - 5f)
        val dx = anchor.x - hip.x
        val dy = anchor.y - hip.y
        // The distance is clamped to between 1 and 87.5. This keeps it under the full leg length
        // of 88 so a knee angle always exists, and avoids dividing by zero below.
        val d = hypot(dx.toDouble(), dy.toDouble()).toFloat().coerceIn(1f, upper + lower - 0.5f)
        val base = atan2(dy.toDouble(), dx.toDouble()).toFloat()
        // 코사인 법칙으로 무릎 각도 계산
        val cosK = ((upper * upper + d * d - lower * lower) / (2f * upper * d)).coerceIn(-1f, 1f)
        // Subtracting the angle turns the thigh toward smaller angles, which for a foot below and
        // ahead of the hip puts the knee toward the front wheel.
        val mid = base - acos(cosK)
        val knee = Offset(hip.x + cos(mid) * upper, hip.y + sin(mid) * upper)
        drawPath(polyline(listOf(hip, knee, anchor)), color, style = roundStroke(13f))
        // The shoe and its sole strip are placed at the anchor, 5 above the pedal point, so the
        // foot rests on the pedal bar.
        drawRoundRect(shoe, Offset(anchor.x - 9f, anchor.y - 3f), Size(22f, 10f), CornerRadius(5f))
        drawRoundRect(RideStyle.gray(0.6f), Offset(anchor.x - 9f, anchor.y + 4f), Size(22f, 3f), CornerRadius(1.5f))
    }
}
