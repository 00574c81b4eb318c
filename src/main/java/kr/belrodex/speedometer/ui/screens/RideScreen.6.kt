package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kr.belrodex.speedometer.ui.components.AutoSizeText
import kotlin.math.max

// Lays out leading, label and trailing in one row, centred vertically; the label gets the width left over.
@Composable
private fun StatusRowLayout(
    modifier: Modifier = Modifier,
    leading: @Composable () -> Unit,
    label: @Composable () -> Unit,
    trailing: @Composable () -> Unit
) {
    // Each slot is read as measurables[i][0], so only the first node each lambda emits is measured
    // and placed.
    Layout(
        contents = listOf(leading, label, trailing),
        modifier = modifier,
        measurePolicy = MultiContentMeasurePolicy { measurables, constraints ->
            val leadingPlaceable = measurables[0][0].measure(constraints.copy(minWidth = 0))
            val trailingPlaceable = measurables[2][0].measure(constraints.copy(minWidth = 0))
            // The label gets the width left after leading, trailing and two 8dp gaps, never below
            // 0; e.g. a 300px row with 40px leading and 60px trailing at density 2 leaves
            // 300-40-60-32 = 168px.
            val labelPlaceable = measurables[1][0].measure(
                constraints.copy(
                    minWidth = 0,
                    maxWidth = max(0, constraints.maxWidth - leadingPlaceable.width - trailingPlaceable.width - 8.dp.roundToPx() * 2)
                )
            )
            layout(
                width = constraints.maxWidth,
                height = maxOf(leadingPlaceable.height, labelPlaceable.height, trailingPlaceable.height)
            ) {
                val unusedWidth = max(0, constraints.maxWidth - leadingPlaceable.width - labelPlaceable.width - trailingPlaceable.width)
                // Centres the group in the space the three widths leave, shifted 3dp toward the
                // start and never past it.
                val leadingX = max(0, unusedWidth / 2 - 3.dp.roundToPx())
                leadingPlaceable.placeRelative(leadingX, ((maxOf(leadingPlaceable.height, labelPlaceable.height, trailingPlaceable.height) - leadingPlaceable.height) / 2))
                labelPlaceable.placeRelative(
                    leadingX + leadingPlaceable.width + 4.dp.roundToPx(),
                    ((maxOf(leadingPlaceable.height, labelPlaceable.height, trailingPlaceable.height) - labelPlaceable.height) / 2)
                )
                // The label starts 4dp after leading, and trailing starts 4dp after the label.
                trailingPlaceable.placeRelative(
                    leadingX + leadingPlaceable.width + 8.dp.roundToPx() + labelPlaceable.width,
                    ((maxOf(leadingPlaceable.height, labelPlaceable.height, trailingPlaceable.height) - trailingPlaceable.height) / 2)
                )
            }
        }
    )
}

@Composable
private fun StatusCapsule(
    title: String,
    icon: ImageVector,
    color: Color,
    description: String? = null
) {
    val modifier = Modifier
        .background(color, CircleShape)
        .padding(horizontal = 10.dp, vertical = 5.dp)
        .then(
            if (description == null) {
                Modifier
            } else {
                // Replaces the icon and text semantics so accessibility reads only the
                // description.
                Modifier.clearAndSetSemantics { contentDescription = description }
            }
        )
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = Color.Black)
        AutoSizeText(title, 14.dp, null, Color.Black, FontWeight.Black, 0.6f)
    }
}
