/*
 * Shows a ride's route and current position, either on Google Maps or on a self-drawn canvas that
 * fits the route into the visible area. RideMapView holds the shared state: the last known
 * heading, whether the camera follows the rider, and a recenter counter. It passes one map angle
 * (0 when north-up) to the chosen renderer and to the compass. In GoogleRideMap, effects keyed on
 * camera motion, coordinate, northUp and the counter move the camera; a user gesture stops
 * following, and the recenter button resumes it. RouteCanvasMap turns positions into east/north
 * offsets from an origin, rotates them by an animated angle, scales them to fit, then draws the
 * grid, the path and the marker.
 */
package kr.belrodex.speedometer.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.android.compose.CameraMoveStartedReason
import com.google.maps.android.compose.ComposeMapColorScheme
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.Polyline
import com.google.maps.android.compose.rememberCameraPositionState
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.ui.components.CompassRose
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.pressable

/**
 * Fallback camera target, always paired with DEFAULT_REGION_ZOOM and bearing 0, used when no
 * coordinate exists at first composition or when recentering.
 */
private val DEFAULT_CENTER = LatLng(36.4, 127.8)
/**
 * Starting zoom when a coordinate is known; after a gesture, GoogleRideMap uses the user's chosen
 * zoom instead.
 */
private const val DEFAULT_ZOOM = 16f
private const val DEFAULT_REGION_ZOOM = 6f
/**
 * Bounds applied to the zoom a gesture leaves behind, so later follow moves stay between 11.5 and
 * 18.2.
 */
private const val MIN_ZOOM = 11.5f
private const val MAX_ZOOM = 18.2f
/**
 * Smallest extent the canvas map fits on each axis, in the same units as the projection's
 * east/north values; a lone point has span 0 and would otherwise give an infinite scale.
 */
private const val MIN_SPAN_METERS = 300.0

private val CanvasMapBackground = Color(0xFF12161A)
private val CanvasMapGrid = Color(0xFF232A31)

/**
 * Google Maps style that sets the visibility of POI features to off.
 */
const val MAP_STYLE_JSON = "[{\"featureType\":\"poi\",\"stylers\":[{\"visibility\":\"off\"}]}]"

/**
 * Chooses the renderer and overlays the compass and the recenter button, sharing one map angle
 * between the renderer and the compass.
 */
@Composable
fun RideMapView(
    coordinate: LatLng?,
    course: Double?,
    route: List<LatLng>,
    northUp: Boolean,
    showsCompass: Boolean,
    onToggleNorthUp: () -> Unit,
    modifier: Modifier = Modifier,
    isLive: Boolean = true,
    headingDegrees: Double? = null,
    cornerRadius: Dp = RideStyle.cornerRadius,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    usesGoogleMap: Boolean = false,
) {
    var heading by remember { mutableDoubleStateOf(0.0) }
    // Only a non-negative course replaces the heading, so a null or negative course keeps the
    // previous heading rather than snapping the map to north; the inequality check keeps
    // composition from writing the state when nothing changed.
    if (course != null && course >= 0.0 && course != heading) {
        heading = course
    }
    // Only GoogleRideMap's onUserMoved clears this, so the recenter button can only appear on the
    // Google path.
    var isFollowing by remember { mutableStateOf(true) }
    // Only ever increases; each tap gives GoogleRideMap's recenter effect a new key, and the
    // starting 0 tells that effect no tap has happened yet.
    var recenterRequest by remember { mutableIntStateOf(0) }
    // In north-up mode the map is never rotated; otherwise it turns by the heading so the
    // direction of travel points up.
    val mapAngle = if (northUp) 0.0 else heading

    val mapDescription = L("지도")
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(cornerRadius))
            .semantics { contentDescription = mapDescription },
        contentAlignment = Alignment.TopStart,
    ) {
        // Switching this flag swaps composables, so everything remembered inside the old renderer
        // (camera, zoom, projection) is discarded.
        if (usesGoogleMap) {
            GoogleRideMap(
                coordinate = coordinate,
                route = route,
                isLive = isLive,
                northUp = northUp,
                bearing = mapAngle,
                isFollowing = isFollowing,
                onUserMoved = { isFollowing = false },
                recenterRequest = recenterRequest,
                contentPadding = contentPadding,
            )
        } else {
            RouteCanvasMap(
                coordinate = coordinate,
                route = route,
                isLive = isLive,
                mapHeadingDegrees = mapAngle,
                contentPadding = contentPadding,
            )
        }

        // The outer padding keeps the compass inside the area left visible by contentPadding.
        if (showsCompass) {
            CompassRose(
                mapHeadingDegrees = mapAngle,
                headingDegrees = headingDegrees,
                northUp = northUp,
                onToggleNorthUp = onToggleNorthUp,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(contentPadding)
                    .padding(10.dp),
            )
        }

        // Appears only while the camera is not following the rider.
        AnimatedVisibility(
            visible = !isFollowing,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(contentPadding)
                .padding(10.dp),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // The same source is handed to pressable and to clickable, and clickable draws no
            // indication of its own.
            val interactionSource = remember { MutableInteractionSource() }
            val recenterDescription = L("현재 위치로 이동")
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .pressable(interactionSource = interactionSource, shape = CircleShape)
                    .shadow(4.dp, CircleShape)
                    .background(RideStyle.accent, CircleShape)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                    ) {
                        // Following resumes so that later coordinates move the camera again, and
                        // the counter bump forces one camera move even if the coordinate has not
                        // changed.
                        isFollowing = true
                        recenterRequest += 1
                    }
                    .semantics { contentDescription = recenterDescription },
                contentAlignment = Alignment.Center,
            ) {
                // No description here because the enclosing Box already carries one in its
                // semantics.
                Icon(
                    imageVector = Icons.Filled.NearMe,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = Color.Black,
                )
            }
        }
    }
}

/**
 * Drives the Google Maps camera from the rider's state and from gestures, and draws the route
 * polyline and a position marker.
 */
@Composable
private fun GoogleRideMap(
    coordinate: LatLng?,
    route: List<LatLng>,
    isLive: Boolean,
    northUp: Boolean,
    bearing: Double,
    isFollowing: Boolean,
    onUserMoved: () -> Unit,
    recenterRequest: Int,
    contentPadding: PaddingValues,
) {
    // Kept apart from the camera so every programmatic move reuses it; it changes only when a
    // gesture ends.
    var zoom by remember { mutableFloatStateOf(DEFAULT_ZOOM) }
    // The initializer runs only once, so later coordinate or bearing changes reach the camera only
    // through the effects below.
    val cameraState = rememberCameraPositionState {
        position = if (coordinate != null) {
            CameraPosition(coordinate, DEFAULT_ZOOM, 0f, bearing.toFloat())
        } else {
            CameraPosition(DEFAULT_CENTER, DEFAULT_REGION_ZOOM, 0f, 0f)
        }
    }
    // These let effects keyed on other values read the latest following flag, bearing, coordinate
    // and callback without restarting.
    val currentFollowing by rememberUpdatedState(isFollowing)
    val currentBearing by rememberUpdatedState(bearing)
    val currentCoordinate by rememberUpdatedState(coordinate)
    val currentOnUserMoved by rememberUpdatedState(onUserMoved)

    // A gesture stops following; when it ends, the chosen zoom is kept for later camera moves.
    LaunchedEffect(cameraState.isMoving) {
        // The effects below also move the camera, but with a non-gesture reason, so their
        // animations neither stop following nor overwrite the zoom. Example: pinching to zoom 19
        // stores 18.2 once the gesture ends.
        if (cameraState.cameraMoveStartedReason == CameraMoveStartedReason.GESTURE) {
            if (cameraState.isMoving) {
                currentOnUserMoved()
            } else {
                zoom = cameraState.position.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
            }
        }
    }
    // A new coordinate restarts this effect, which cancels any running animation, so the camera
    // always heads for the latest fix over one second; a bearing change alone reaches the camera
    // with the next coordinate.
    LaunchedEffect(coordinate) {
        if (currentFollowing && coordinate != null) {
            cameraState.animate(cameraUpdate(zoom, currentBearing, coordinate), durationMs = 1_000)
        }
    }
    // Switching orientation jumps at once instead of animating, so the camera takes the new
    // bearing immediately.
    LaunchedEffect(northUp) {
        val target = currentCoordinate
        if (currentFollowing && target != null) {
            cameraState.move(cameraUpdate(zoom, currentBearing, target))
        }
    }
    LaunchedEffect(recenterRequest) {
        val target = currentCoordinate
        // The key starts at 0, so the first run of this effect does nothing; without a coordinate,
        // the recenter goes to the fallback region instead.
        if (recenterRequest > 0) {
            if (target != null) {
                cameraState.animate(cameraUpdate(zoom, currentBearing, target), durationMs = 400)
            } else {
                val update = CameraUpdateFactory.newCameraPosition(
                    CameraPosition(DEFAULT_CENTER, DEFAULT_REGION_ZOOM, 0f, 0f),
                )
                cameraState.animate(update, durationMs = 400)
            }
        }
    }

    val density = LocalDensity.current
    // Converted to pixels for the polyline width.
    val lineWidth = with(density) { 5.dp.toPx() }
    // Built once with no keys; tilt and rotation gestures are off, so only the code here sets the
    // bearing.
    val properties = remember {
        MapProperties(
            isBuildingEnabled = false,
            isIndoorEnabled = false,
            isMyLocationEnabled = false,
            isTrafficEnabled = false,
            mapStyleOptions = MapStyleOptions(MAP_STYLE_JSON),
        )
    }
    val uiSettings = remember {
        MapUiSettings(
            compassEnabled = false,
            indoorLevelPickerEnabled = false,
            mapToolbarEnabled = false,
            myLocationButtonEnabled = false,
            rotationGesturesEnabled = false,
            scrollGesturesEnabled = true,
            scrollGesturesEnabledDuringRotateOrZoom = true,
            tiltGesturesEnabled = false,
            zoomControlsEnabled = false,
            zoomGesturesEnabled = true,
        )
    }

    GoogleMap(
        modifier = Modifier.fillMaxSize(),
        cameraPositionState = cameraState,
        properties = properties,
        uiSettings = uiSettings,
        contentPadding = contentPadding,
        mapColorScheme = ComposeMapColorScheme.DARK,
    ) {
        // A polyline needs at least two points.
        if (route.size > 1) {
            Polyline(
                points = route,
                color = RideStyle.accent,
                jointType = JointType.ROUND,
                width = lineWidth,
                startCap = RoundCap(),
                endCap = RoundCap(),
            )
        }
        coordinate?.let { location ->
            val markerState = remember { MarkerState(position = location) }
            if (markerState.position != location) markerState.position = location
            // isLive is passed as a key so the marker's image is rendered again when the live
            // state changes.
            MarkerComposable(
                isLive,
                state = markerState,
                title = if (isLive) L("현재 위치") else L("마지막 위치"),
                anchor = Offset(0.5f, 0.5f),
                zIndex = 1f,
                onClick = { true },
            ) {
                // Same three circles as the canvas marker: a translucent shadow ring, a white
                // border, and a dot that is gray when the position is not live.
                Canvas(modifier = Modifier.size(28.dp)) {
                    drawCircle(Color.Black.copy(alpha = 0.35f), radius = 12.5f.dp.toPx())
                    drawCircle(Color.White, radius = 10.dp.toPx())
                    drawCircle(
                        if (isLive) RideStyle.accent else RideStyle.gray(0.6f),
                        radius = 7.dp.toPx(),
                    )
                }
            }
        }
    }
}

/**
 * Builds a flat camera position (tilt 0) at the given point, zoom and bearing.
 */
private fun cameraUpdate(
    zoom: Float,
    bearing: Double,
    at: LatLng,
): CameraUpdate = CameraUpdateFactory.newCameraPosition(
    CameraPosition(at, zoom, 0f, bearing.toFloat()),
)

// Keeps an unwrapped angle so the animation always turns the short way around.
@Composable
private fun animatedMapAngle(target: Double): Float {
    // A plain array is mutated during composition without triggering recomposition; it holds the
    // unwrapped angle across calls.
    val accumulated = remember { floatArrayOf(target.toFloat()) }
    // Folds the change into -180..180. Example: stored 350, target 10 gives (-340 % 360 + 540) %
    // 360 - 180 = 20, so the stored value becomes 370 and the map turns 20 degrees instead of 340
    // back.
    val delta = ((target.toFloat() - accumulated[0]) % 360f + 540f) % 360f - 180f
    if (delta != 0f) accumulated[0] += delta
    val animated by animateFloatAsState(
        targetValue = accumulated[0],
        animationSpec = tween(durationMillis = 400),
        label = "mapHeading",
    )
    return animated
}

// Rounds a distance to a 1, 2 or 5 times power-of-ten grid spacing.
private fun niceStep(meters: Double): Double {
    // The negated comparison also sends NaN, along with zero and negatives, to a 100 fallback.
    if (!(meters > 0)) return 100.0
    // Example: 3700 gives magnitude 1000 and fraction 3.7, so 5000; 1234 gives 1000; 8000 rounds
    // up to 10000.
    val magnitude = 10.0.pow(floor(log10(meters)))
    val fraction = meters / magnitude
    val niceFraction = when {
        fraction < 1.5 -> 1.0
        fraction < 3.5 -> 2.0
        fraction < 7.5 -> 5.0
        else -> 10.0
    }
    return niceFraction * magnitude
}

/**
 * Draws the route, grid and position with no map tiles, fitted to the visible area and rotated by
 * the map heading.
 */
@Composable
private fun RouteCanvasMap(
    coordinate: LatLng?,
    route: List<LatLng>,
    isLive: Boolean,
    mapHeadingDegrees: Double,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // The first route point anchors the projection, so it is rebuilt only when that point changes,
    // not on every new fix.
    val origin = route.firstOrNull() ?: coordinate
    val projection = remember(origin) { origin?.let(::LocalProjection) }
    // Flat interleaved array [e0, n0, e1, n1, ...]; it is empty when fewer than two points exist,
    // so a lone point draws no path but the coordinate can still be drawn.
    val routeMeters = remember(route, projection) {
        if (projection == null || route.size < 2) {
            FloatArray(0)
        } else {
            FloatArray(route.size * 2).also { array ->
                route.forEachIndexed { index, point ->
                    array[index * 2] = projection.east(point)
                    array[index * 2 + 1] = projection.north(point)
                }
            }
        }
    }

    val angle = animatedMapAngle(mapHeadingDegrees)
    val accent = RideStyle.accent
    val liveColor = if (isLive) RideStyle.accent else RideStyle.gray(0.6f)
    // Remembered and rewound on each draw so the same Path object is reused.
    val routePath = remember { Path() }
    val layoutDirection = LocalLayoutDirection.current

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .background(CanvasMapBackground),
    ) {
        // Without an origin only the background is drawn.
        val local = projection ?: return@Canvas
        val radians = Math.toRadians(angle.toDouble())
        val cosA = cos(radians).toFloat()
        val sinA = sin(radians).toFloat()
        // Rotates east/north by the map angle. Example: at angle 90, a point east of the origin
        // maps to (0, 1), which screen() draws straight up, so a heading of 90 points up.
        fun worldX(e: Float, n: Float): Float = e * cosA - n * sinA
        fun worldY(e: Float, n: Float): Float = e * sinA + n * cosA

        val pointE = coordinate?.let { local.east(it) }
        val pointN = coordinate?.let { local.north(it) }

        // Bounds are taken after rotation, so the fit matches what is actually on screen.
        var minX = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        fun include(e: Float, n: Float) {
            val x = worldX(e, n)
            val y = worldY(e, n)
            if (x < minX) minX = x
            if (x > maxX) maxX = x
            if (y < minY) minY = y
            if (y > maxY) maxY = y
        }
        var index = 0
        while (index < routeMeters.size) {
            include(routeMeters[index], routeMeters[index + 1])
            index += 2
        }
        if (pointE != null && pointN != null) include(pointE, pointN)
        // No bounds means neither route points nor a coordinate were included.
        if (minX > maxX) return@Canvas

        // In right-to-left layouts the start padding sits on the right, so start and end are
        // swapped to get physical left and right insets.
        val isRtl = layoutDirection == LayoutDirection.Rtl
        val leftInset = if (isRtl) {
            contentPadding.calculateEndPadding(layoutDirection).toPx()
        } else {
            contentPadding.calculateStartPadding(layoutDirection).toPx()
        }
        val rightInset = if (isRtl) {
            contentPadding.calculateStartPadding(layoutDirection).toPx()
        } else {
            contentPadding.calculateEndPadding(layoutDirection).toPx()
        }
        val topInset = contentPadding.calculateTopPadding().toPx()
        val bottomInset = contentPadding.calculateBottomPadding().toPx()
        // Visible area after padding, kept at least 1 px so the scale never divides by zero or
        // goes negative.
        val visibleWidth = max(1f, size.width - leftInset - rightInset)
        val visibleHeight = max(1f, size.height - topInset - bottomInset)
        val visibleCenterX = leftInset + visibleWidth / 2f
        val visibleCenterY = topInset + visibleHeight / 2f
        val inset = 30.dp.toPx()
        val availableWidth = max(1f, visibleWidth - inset * 2f)
        val availableHeight = max(1f, visibleHeight - inset * 2f)
        // Scale is pixels per projection unit, taking the smaller ratio so both axes fit. Example:
        // 420 by 220 px available and spans of 1000 by 300 give min(0.42, 0.733) = 0.42.
        val spanX = max((maxX - minX).toDouble(), MIN_SPAN_METERS)
        val spanY = max((maxY - minY).toDouble(), MIN_SPAN_METERS)
        val scale = min(availableWidth / spanX, availableHeight / spanY).toFloat()
        val centerX = (minX + maxX) / 2f
        val centerY = (minY + maxY) / 2f
        // How far padding moves the visible center away from the canvas center, added to the reach
        // of the grid lines below.
        val viewportCenterShift = hypot(
            (visibleCenterX - size.width / 2f).toDouble(),
            (visibleCenterY - size.height / 2f).toDouble(),
        ).toFloat()
        // Grid lines must reach every corner of the canvas, whatever the rotation.
        val halfDiagonal = (hypot(size.width, size.height) / 2f + viewportCenterShift) / scale

        // Centers the bounding box on the visible center and flips y, because screen y grows
        // downward while north grows upward.
        fun screen(e: Float, n: Float): Offset {
            val worldEast = worldX(e, n)
            val worldNorth = worldY(e, n)
            return Offset(
                x = (worldEast - centerX) * scale + visibleCenterX,
                y = visibleCenterY - (worldNorth - centerY) * scale,
            )
        }

        // Aims for about four grid cells across the shorter visible side. Example: 400 px at scale
        // 0.42 gives about 238, and niceStep turns that into 200.
        val step = niceStep(min(visibleWidth, visibleHeight) / scale / 4.0).toFloat()
        // Rotates the box center back into unrotated east/north, so grid lines stay on multiples
        // of step from the origin and are placed around the current view.
        val cameraEast = centerX * cosA + centerY * sinA
        val cameraNorth = -centerX * sinA + centerY * cosA
        // With half-reach over step below 40, each direction draws fewer than about 82 lines;
        // otherwise the grid is skipped.
        if (step > 0f && halfDiagonal / step < 40f) {
            val strokePx = 1.dp.toPx()
            // Lines of constant east, each spanning the full reach north and south of the view
            // center so rotation never leaves corners bare.
            var gridIndex = floor((cameraEast - halfDiagonal) / step).toInt()
            val eastEnd = ceil((cameraEast + halfDiagonal) / step).toInt()
            while (gridIndex <= eastEnd) {
                val e = gridIndex * step
                drawLine(
                    color = CanvasMapGrid,
                    start = screen(e, cameraNorth - halfDiagonal),
                    end = screen(e, cameraNorth + halfDiagonal),
                    strokeWidth = strokePx,
                )
                gridIndex += 1
            }
            // Same sweep for lines of constant north.
            gridIndex = floor((cameraNorth - halfDiagonal) / step).toInt()
            val northEnd = ceil((cameraNorth + halfDiagonal) / step).toInt()
            while (gridIndex <= northEnd) {
                val n = gridIndex * step
                drawLine(
                    color = CanvasMapGrid,
                    start = screen(cameraEast - halfDiagonal, n),
                    end = screen(cameraEast + halfDiagonal, n),
                    strokeWidth = strokePx,
                )
                gridIndex += 1
            }
        }

        // Four floats means at least two points.
        if (routeMeters.size >= 4) {
            // Clears the previous frame's path while keeping the same object.
            routePath.rewind()
            index = 0
            while (index < routeMeters.size) {
                val point = screen(routeMeters[index], routeMeters[index + 1])
                if (index == 0) routePath.moveTo(point.x, point.y) else routePath.lineTo(point.x, point.y)
                index += 2
            }
            drawPath(
                path = routePath,
                color = accent,
                style = Stroke(
                    width = 5.dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )
        }

        // Drawn last so the marker sits on top of the grid and the route.
        if (pointE != null && pointN != null) {
            val center = screen(pointE, pointN)
            drawCircle(Color.Black.copy(alpha = 0.35f), radius = 12.5f.dp.toPx(), center = center)
            drawCircle(Color.White, radius = 10.dp.toPx(), center = center)
            drawCircle(liveColor, radius = 7.dp.toPx(), center = center)
        }
    }
}

/**
 * Uses the canvas renderer, heading-up, with a 40-point route stepping north-east and a course of
 * 40.
 */
@Preview
@Composable
private fun RideMapViewPreview() {
    val route = List(40) { index ->
        LatLng(
            37.519 + index * 0.000075,
            126.934 + index * 0.00014,
        )
    }
    Box(
        modifier = Modifier
            .background(RideStyle.background)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        RideMapView(
            coordinate = route.last(),
            course = 40.0,
            route = route,
            northUp = false,
            showsCompass = true,
            onToggleNorthUp = {},
            headingDegrees = 40.0,
            usesGoogleMap = false,
        )
    }
}
