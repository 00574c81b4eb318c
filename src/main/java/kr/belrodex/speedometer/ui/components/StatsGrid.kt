/*
 * Shows ride statistics in a two-page horizontal pager: ride stats on the first page and altitude
 * stats on the second, with page dots below. Both pages share one height, taken from whichever
 * page needs more rows, and statsGridHeight works out that height from the same row count so
 * callers can reserve matching space. Each cell is a rounded panel holding an auto-sized header
 * and value, and screen readers get it as a single node with a title and a spoken value.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kr.belrodex.core.RideSnapshot
import kr.belrodex.core.RideState
import kr.belrodex.core.RideUnit

/**
 * Diameter of each page-indicator dot.
 */
internal val DOT_SIZE = 6.dp

/** Number of rows needed to lay out [count] items, [perRow] per row (rounded up). */
private fun rowCount(count: Int, perRow: Int): Int = (count + perRow - 1) / perRow

/** The altitude page shows 2 cells per row on narrow grids, else 4. */
private fun altitudePerRow(columns: Int): Int = if (columns < 4) 2 else 4

/** Rows of the taller of the two pages, so both pages share one height. */
private fun gridRows(statCount: Int, columns: Int): Int =
    maxOf(rowCount(statCount, maxOf(1, columns)), rowCount(4, altitudePerRow(columns)))

/**
 * Uses the same gridRows as StatsGrid, so the height matches what the composable lays out. For
 * example, 6 stats at 4 columns gives max(2, 1) = 2 rows, and at 2 columns gives max(3, 2) = 3
 * rows. The altitude page always counts as four cells.
 */
fun statsGridHeight(statCount: Int, columns: Int, density: StatsDensity): Dp =
    StatMetrics.of(density).totalHeight(gridRows(statCount, columns))

/** Two-page pager: ride stats, then altitude stats, with page dots below. */
@Composable
fun StatsGrid(
    snapshot: RideSnapshot,
    modifier: Modifier = Modifier,
    columns: Int = 4,
    gradePercent: Double? = null,
    ascentMeters: Double? = null,
    altitudeMeters: Double? = null,
    maxAltitudeMeters: Double? = null,
    overspeedSeconds: Double? = null,
    unit: RideUnit = RideUnit.METRIC,
    density: StatsDensity = StatsDensity.REGULAR,
) {
    // The size of this list sets the first page's row count below, so it also sets the height of
    // both pages.
    val rideStats = RideStat.stats(snapshot, gradePercent, ascentMeters, unit)
    val altStats = RideStat.altitudeStats(
        altitudeMeters, maxAltitudeMeters, snapshot.elapsedTime, overspeedSeconds,
    )

    val metrics = StatMetrics.of(density)
    // Clamped to at least 1 because chunked rejects a size of zero or less, so columns of 0 would
    // otherwise throw in Grid.
    val perRow = maxOf(1, columns)
    // Takes the raw columns value, so 0 or negative columns gives 2 cells per row on the altitude
    // page.
    val altitudePerRow = altitudePerRow(columns)
    val rows = gridRows(rideStats.size, columns)
    // The page count is fixed at 2, which matches the two-way branch in the pager content and
    // repeat(2) for the dots.
    val pagerState = rememberPagerState { 2 }
    Column(modifier = modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // beyondViewportPageCount = 1 keeps the other page composed while it is offscreen. Both
        // pages get the height of the taller page's row count.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().height(metrics.gridHeight(rows)),
            beyondViewportPageCount = 1,
        ) { page ->
            if (page == 0) Grid(rideStats, perRow, metrics) else Grid(altStats, altitudePerRow, metrics)
        }
        // The dots only decorate, so their semantics are cleared and screen readers skip them.
        Row(
            modifier = Modifier.padding(top = metrics.dotsTop).clearAndSetSemantics { },
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The dot whose index equals currentPage is white; the other is a dim gray.
            repeat(2) { index ->
                Box(
                    modifier = Modifier
                        .size(DOT_SIZE)
                        .background(
                            if (pagerState.currentPage == index) Color.White else RideStyle.gray(0.35f),
                            CircleShape,
                        ),
                )
            }
        }
    }
}

@Composable
private fun Grid(stats: List<RideStat>, perRow: Int, metrics: StatMetrics) {
    // A fillMaxSize Column lets every row weight(1f) share the pager's height,
    // so all rows get one height and cells stay vertically aligned.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(metrics.rowSpacing),
    ) {
        // The last chunk can be short. Every cell has weight(1f), so the cells in a short row
        // widen to fill it. For example, 6 stats at 4 per row leaves 2 cells, each half the row
        // wide.
        stats.chunked(perRow).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(metrics.columnSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { stat ->
                    StatCell(stat, metrics, modifier = Modifier.weight(1f).fillMaxHeight())
                }
            }
        }
    }
}

@Composable
private fun StatCell(stat: RideStat, metrics: StatMetrics, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(RideStyle.panel, RoundedCornerShape(12.dp))
            .clearAndSetSemantics {
                // Replaces the visible header and value text, so a screen reader announces the
                // title and spoken value instead of the drawn strings.
                contentDescription = stat.title
                // spokenValue is read here in place of the displayed value string.
                stateDescription = stat.spokenValue
            }
            .padding(horizontal = 6.dp, vertical = metrics.verticalPadding),
        verticalArrangement = Arrangement.spacedBy(1.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // If unit is empty, the header is just the title; otherwise it is the title, a space, then
        // the unit.
        val header = if (stat.unit.isEmpty()) stat.title else "${stat.title} ${stat.unit}"
        // The header has a fixed height from metrics and may shrink to 45% of titleSize to fit the
        // width.
        AutoSizeText(
            text = header,
            color = RideStyle.secondaryText,
            fontSize = metrics.titleSize,
            fontWeight = FontWeight.SemiBold,
            minScale = 0.45f,
            modifier = Modifier.fillMaxWidth().height(metrics.titleHeight),
        )
        // The value also has a fixed height and the same 45% shrink limit, so long values scale
        // down instead of changing the cell height.
        AutoSizeText(
            text = stat.value,
            color = Color.White,
            fontSize = metrics.valueSize,
            fontWeight = FontWeight.Bold,
            minScale = 0.45f,
            tabularDigits = true,
            modifier = Modifier.fillMaxWidth().height(metrics.valueHeight),
        )
    }
}

@Preview
@Composable
private fun StatsGridPreview() {
    // Sample snapshot of a running ride with nonzero figures, used to preview a filled grid.
    val running = RideSnapshot(
        RideState.RUNNING, 23.4, 12_340.0,
        1_845.0, 2_100.0, 24.1, 41.2,
    )
    // An idle snapshot with every figure zero, used to preview the empty state.
    val idle = RideSnapshot(
        RideState.IDLE, 0.0, 0.0,
        0.0, 0.0, 0.0, 0.0,
    )
    Column(
        modifier = Modifier
            .background(RideStyle.background)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The default of 4 columns.
        StatsGrid(snapshot = running)
        // Two columns, which makes the altitude page also use 2 cells per row.
        StatsGrid(snapshot = idle, columns = 2)
    }
}
