/*
 * Lays out a single row with three content slots: a leading icon group, a label and a trailing
 * group. Trailing items are measured first, then the icon and then the label, each limited to
 * whatever width is left. Icons and label are packed from the start edge and trailing items from
 * the end edge, all centered vertically.
 */
package kr.belrodex.speedometer.ui.screens

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

private object StatusRowMeasurePolicy : MultiContentMeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<List<Measurable>>,
        constraints: Constraints,
    ): MeasureResult {
        // Slots are read by position, so the measurables list must hold at least three content
        // lists or indexing throws.
        val leadingIcon = measurables[0]
        val label = measurables[1]
        val trailing = measurables[2]
        val gap = 8.dp.roundToPx()
        // Zeroing the minimums lets children be narrower or shorter than the row itself.
        val relaxed = constraints.copy(minWidth = 0, minHeight = 0)
        val bounded = constraints.hasBoundedWidth
        var usedWidth = 0

        // Trailing content is measured first so the icon and label get only the remaining width.
        val trailingPlaceables = trailing.map { it.measure(relaxed) }
        if (trailingPlaceables.isNotEmpty()) {
            usedWidth += trailingPlaceables.sumOf { it.width } + gap
        }

        // With maxWidth 300 and an 8 px gap, a 40 px trailing item leaves 252 for the icon, and a
        // 24 px icon then leaves 220 for the label.
        val iconPlaceables = leadingIcon.map { measurable ->
            measurable.measure(
                if (bounded) relaxed.copy(maxWidth = (constraints.maxWidth - usedWidth).coerceAtLeast(0))
                else relaxed,
            )
        }
        if (iconPlaceables.isNotEmpty()) {
            usedWidth += iconPlaceables.sumOf { it.width } + gap
        }

        val labelPlaceables = label.map { measurable ->
            measurable.measure(
                if (bounded) relaxed.copy(maxWidth = (constraints.maxWidth - usedWidth).coerceAtLeast(0))
                else relaxed,
            )
        }
        usedWidth += labelPlaceables.sumOf { it.width }

        // A bounded row takes the full maxWidth so that trailing items reach the far edge; an
        // unbounded row shrinks to its content.
        val width = if (bounded) {
            constraints.maxWidth
        } else {
            usedWidth.coerceAtLeast(constraints.minWidth)
        }
        // With no children this is 0 before clamping, so the row falls back to minHeight.
        val height = ((trailingPlaceables + iconPlaceables + labelPlaceables)
            .maxOfOrNull { it.height } ?: 0)
            .coerceIn(constraints.minHeight, constraints.maxHeight)

        return layout(width, height) {
            var x = 0
            iconPlaceables.forEach { placeable ->
                placeable.placeRelative(x, (height - placeable.height) / 2)
                x += placeable.width
            }
            // One gap after the icon group, as measured.
            if (iconPlaceables.isNotEmpty()) x += gap
            labelPlaceables.forEach { placeable ->
                placeable.placeRelative(x, (height - placeable.height) / 2)
                x += placeable.width
            }

            // Trailing items are aligned to the right edge.
            var trailingX = width
            // Iterating in reverse puts the last trailing item at the end edge, keeping the slot
            // order.
            trailingPlaceables.asReversed().forEach { placeable ->
                trailingX -= placeable.width
                placeable.placeRelative(trailingX, (height - placeable.height) / 2)
            }
        }
    }
}
