/*
 * Holds fixed stats-grid dimension sets, one per StatsDensity, chosen through of(). Cell, grid and
 * total heights are summed from those fields for a given row count.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.ui.unit.Dp

internal class StatMetrics private constructor(
    val titleHeight: Dp,
    val titleSize: Dp,
    val valueHeight: Dp,
    val valueSize: Dp,
    val verticalPadding: Dp,
    val rowSpacing: Dp,
    val columnSpacing: Dp,
    val dotsTop: Dp,
) {
    /** A cell stacks: title → 1dp → value, with vertical padding above and below. */
    val cellHeight: Dp get() = titleHeight + Dp(1f) + valueHeight + verticalPadding * 2
    /**
     * Spacing goes only between rows. So regular with 3 rows gives 61*3 + 8*2 = 199dp, and 0 rows
     * gives 0dp rather than negative spacing.
     */
    fun gridHeight(rows: Int): Dp = cellHeight * rows + rowSpacing * (rows - 1).coerceAtLeast(0)
    fun totalHeight(rows: Int): Dp = gridHeight(rows) + dotsTop + DOT_SIZE

    companion object {
        /**
         * Arguments follow constructor order. Regular cellHeight is 16 + 1 + 30 + 7*2 = 61dp.
         */
        val regular = StatMetrics(Dp(16f), Dp(13f), Dp(30f), Dp(26f), Dp(7f), Dp(8f), Dp(8f), Dp(5f))
        val compact = StatMetrics(Dp(14f), Dp(12f), Dp(25f), Dp(22f), Dp(5f), Dp(6f), Dp(6f), Dp(4f))
        val tight = StatMetrics(Dp(12f), Dp(11f), Dp(21f), Dp(19f), Dp(3f), Dp(5f), Dp(6f), Dp(3f))

        fun of(density: StatsDensity): StatMetrics = when (density) {
            StatsDensity.REGULAR -> regular
            StatsDensity.COMPACT -> compact
            StatsDensity.TIGHT -> tight
        }
    }
}
