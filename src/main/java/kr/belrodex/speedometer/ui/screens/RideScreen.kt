package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import kr.belrodex.core.RideSnapshot
import kr.belrodex.core.RideState

// Shared layout and colour constants for the ride map panel and top bar, plus the preview data
// used for ride screen previews.

private const val MAP_PANEL_LANDSCAPE_FRACTION = 0.42f
private val NO_PADDING = PaddingValues(0.dp)
private val MAP_PANEL_CORNER = 24.dp
/**
 * Built from MAP_PANEL_CORNER, so changing that radius also reshapes the panel.
 */
private val MAP_PANEL_SHAPE = RoundedCornerShape(MAP_PANEL_CORNER)
private val MAP_PANEL_COLOR = Color.Black.copy(alpha = 0.78f)
private val MAP_PANEL_STROKE = Color.White.copy(alpha = 0.14f)
internal val MAP_PANEL_SPACING = 8.dp
private val MAP_PANEL_CONTROLS_HEIGHT = 64.dp
private val MAP_PANEL_MIN_SPEED_HEIGHT = 100.dp
internal val TOP_BAR_PICKER_MIN_WIDTH = 180.dp
private val LANDSCAPE_TWO_ROW_MIN_HEIGHT = 420.dp

private val previewRunning = RideSnapshot(
    RideState.RUNNING,
    27.4,
    12340.0,
    2105.0,
    2400.0,
    21.1,
    43.8
)

// 40 evenly spaced points along a straight diagonal line.
private val previewRoute: List<LatLng> = (0 until 40).map {
    // Point 0 sits at 37.519, 126.934 and point 39 at 37.521925, 126.93946, so each step moves
    // longitude just under twice as far as latitude.
    LatLng(it * 7.5e-05 + 37.519, it * 0.00014 + 126.934)
}
