/*
 * Draws a small round compass dial with a caption pill below it. The dial is a dark disc with a
 * rim, a two-triangle needle and an "N" mark, all turned by the negated map heading and animated
 * over 400 ms. The caption shows the heading when one is known; otherwise it shows the current
 * orientation mode. The component keeps no state of its own: a tap or an accessibility click only
 * calls onToggleNorthUp, so the caller must flip northUp for the hint and caption to change.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import kr.belrodex.core.Compass
import kr.belrodex.speedometer.i18n.L

/**
 * Small floating compass rose that rotates with the map. Tap anywhere to
 * toggle between map-north-up and heading-up map orientation.
 */
@Composable
public fun CompassRose(
  mapHeadingDegrees: Double,
  headingDegrees: Double?,
  northUp: Boolean,
  onToggleNorthUp: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // The whole compass, needle and "N" label, rotates by the same
  // mapHeadingDegrees, so the north tip always points to "N".
  val rotation by animateFloatAsState(
    targetValue = (-mapHeadingDegrees).toFloat(),
    animationSpec = tween(durationMillis = 400),
    label = "compass",
  )
  // One interaction source is shared by pressable and clickable so both see the same presses; the
  // null indication means no ripple is drawn.
  val interaction = remember { MutableInteractionSource() }
  val label = L("나침판")
  // The spoken state value depends only on headingDegrees; a null heading gives a fixed phrase.
  val value = if (headingDegrees != null) {
    L("%@쪽 %@도", L(Compass.name(headingDegrees)), roundedInt(headingDegrees).toString())
  } else {
    L("방향을 알 수 없음")
  }
  // The hint describes what a tap will do, so it names the opposite of the current mode.
  val hint = if (northUp) L("누르면 진행 방향이 위로 오게 합니다") else L("누르면 북쪽을 위로 고정합니다")
  Column(
    verticalArrangement = Arrangement.spacedBy(4.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    modifier = modifier.pressable(interaction, null)
      .clickable(interactionSource = interaction, indication = null, onClick = onToggleNorthUp)
      .clearAndSetSemantics {
        contentDescription = label
        stateDescription = value
        role = Role.Button
        // clearAndSetSemantics drops the semantics that clickable adds, so the click action is
        // declared again here; returning true reports it as handled.
        onClick(label = hint) {
          onToggleNorthUp()
          true
        }
      },
  ) {
    // The rotation is applied after size, so it pivots on the dial's centre. Rotation is the
    // negated map heading: a map heading of 90 turns the dial by -90 degrees, which puts "N" on
    // the left.
    Box(
      modifier = Modifier
        .size(58.dp)
        .rotate(rotation),
      contentAlignment = Alignment.Center,
    ) {
      Canvas(modifier = Modifier.size(58.dp)) {
        drawCircle(Color.Black.copy(alpha = 0.72f))
        // A stroke is centred on its path, so the radius is pulled in by half the stroke width to
        // keep the rim inside the canvas.
        val border = 1.5.dp.toPx()
        drawCircle(
          color = Color.White.copy(alpha = 0.35f),
          radius = size.minDimension / 2 - border / 2,
          style = Stroke(width = border),
        )
        // Two-tone needle: the north half uses the finish colour, the south half white.
        val needleW = 6.5.dp.toPx()
        val needleH = 18.dp.toPx()
        val c = center
        // Both triangles share a base 2 × needleW wide through the centre and point in opposite
        // directions. The tip is 18 dp from the centre, 11 dp inside the 29 dp radius.
        val northNeedle = Path().apply {
          moveTo(c.x, c.y - needleH)
          lineTo(c.x + needleW, c.y)
          lineTo(c.x - needleW, c.y)
          close()
        }
        val southNeedle = Path().apply {
          moveTo(c.x, c.y + needleH)
          lineTo(c.x - needleW, c.y)
          lineTo(c.x + needleW, c.y)
          close()
        }
        drawPath(northNeedle, RideStyle.finish)
        drawPath(southNeedle, Color.White)
      }
      // The -23 dp offset puts "N" between the needle tip (18 dp) and the rim (29 dp).
      BasicText(
        text = "N",
        modifier = Modifier.offset(y = (-23).dp),
        style = TextStyle(
          color = Color.White,
          fontSize = 11.dp.fixedSp(),
          fontWeight = FontWeight.Black,
          platformStyle = PlatformTextStyle(includeFontPadding = false),
        ),
      )
    }
    // The caption sits outside the rotated Box, so it always stays upright.
    BasicText(
      text = if (headingDegrees != null) "${L(Compass.name(headingDegrees))} ${roundedInt(headingDegrees)}°" else if (northUp) L("북쪽 위") else L("진행 방향 위"),
      modifier = Modifier
        .background(Color.Black.copy(alpha = 0.72f), CircleShape)
        .padding(horizontal = 8.dp, vertical = 3.dp),
      style = TextStyle(
        color = Color.White,
        fontSize = 13.dp.fixedSp(),
        fontWeight = FontWeight.Black,
        fontFeatureSettings = TABULAR_DIGITS,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
      ),
      softWrap = false,
      maxLines = 1,
    )
  }
}

@Preview
@Composable
private fun CompassRosePreview() {
  Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
    // This preview turns the dial by -40 degrees and shows the heading caption; the next one keeps
    // the dial upright and shows the north-up mode caption.
    CompassRose(mapHeadingDegrees = 40.0, headingDegrees = 40.0, northUp = false, onToggleNorthUp = {})
    CompassRose(mapHeadingDegrees = 0.0, headingDegrees = null, northUp = true, onToggleNorthUp = {})
  }
}
