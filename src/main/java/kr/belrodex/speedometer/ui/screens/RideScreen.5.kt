package kr.belrodex.speedometer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kr.belrodex.speedometer.ui.components.RideStyle

private val MAP_PANEL_CORNER = RideStyle.cornerRadius
private val MAP_PANEL_SHAPE = RoundedCornerShape(MAP_PANEL_CORNER)
private val MAP_PANEL_COLOR = SpeedomPanel.copy(alpha = 0.72f)
private val MAP_PANEL_STROKE = RideStyle.panelBorder.copy(alpha = 0.45f)

private val MAP_PANEL_SPACING = RideTopSpacing * 2

private val NO_PADDING = PaddingValues(0.dp)

@Composable
private fun MapThemeLayout(
    map: (@Composable (Dp, PaddingValues) -> Unit)?,
    mapReplacement: @Composable () -> Unit,
    backgroundTint: State<Float>,
    panelTint: State<Float>,
    topControls: @Composable (landscape: Boolean) -> Unit,
    panel: @Composable ColumnScope.(panelWidth: Dp?, speedHeight: Dp) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val rootCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val covered = remember { mutableStateOf(NO_PADDING) }

    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .overspeedBackground(backgroundTint)
            .onGloballyPositioned { rootCoordinates.value = it },
    ) {
        val isLandscape = maxWidth > maxHeight
        // This is 12.5% of the height, clamped to 100–128dp. A height of 900dp gives 112.5dp, and
        // 700dp gives 87.5dp, which is raised to 100dp.
        val speedHeight = (maxHeight * 0.125f).coerceIn(100.dp, 128.dp)

        // The map is drawn first so every overlay sits above it. It uses the inset from the
        // previous layout pass, which is NO_PADDING until the visible area has been positioned.
        map?.invoke(0.dp, covered.value)

        // 보이는 영역이 루트에서 얼마나 떨어져 있는지를 지도 패딩으로 넘긴다.
        val visibleArea: @Composable (Modifier) -> Unit = { areaModifier ->
            Box(
                modifier = areaModifier.onGloballyPositioned { child ->
                    val parent = rootCoordinates.value ?: return@onGloballyPositioned
                    // Bounds are in root pixels. Each side is clamped at 0 so an area reaching
                    // past the root gives no negative padding. For example, a root 1080 px wide
                    // with bounds.right at 1000 px gives an end padding of 80 px.
                    val bounds = parent.localBoundingBoxOf(child)
                    val newCovered = with(density) {
                        PaddingValues(
                            start = maxOf(0f, bounds.left).toDp(),
                            top = maxOf(0f, bounds.top).toDp(),
                            end = maxOf(0f, parent.size.width - bounds.right).toDp(),
                            bottom = maxOf(0f, parent.size.height - bounds.bottom).toDp(),
                        )
                    }
                    // Only a changed inset is written, because the map reads covered.value and
                    // every write recomposes it and starts another layout pass.
                    if (newCovered != covered.value) covered.value = newCovered
                },
            ) {
                mapReplacement()
            }
        }

        // Keyed on the State object, not its value. Reading panelTint.value inside the draw lambda
        // means a tint change only redraws, without recomposing.
        val drawPanel = remember(panelTint) {
            return@remember { drawScope: DrawScope ->
                val amount = panelTint.value
                if (amount > 0f) {
                    // At full tint the fill alpha is 0.24 and the border alpha is 0.60. Nothing is
                    // drawn at zero.
                    drawScope.drawRect(RideStyle.finish.copy(alpha = amount * 0.24f))
                    val width = with(drawScope) { RideStyle.overspeedBorderWidth.toPx() }
                    drawScope.drawRoundRect(
                        color = RideStyle.finish.copy(alpha = amount * 0.60f),
                        topLeft = Offset(width / 2, width / 2),
                        size = Size(
                            drawScope.size.width - width,
                            drawScope.size.height - width,
                        ),
                        cornerRadius = CornerRadius(with(drawScope) { MAP_PANEL_CORNER.toPx() } - width / 2),
                        style = Stroke(width = width),
                    )
                }
            }
        }

        val panelModifier = Modifier
            .clip(MAP_PANEL_SHAPE)
            .background(MAP_PANEL_COLOR)
            .border(1.dp, MAP_PANEL_STROKE, MAP_PANEL_SHAPE)
            // 과속 시 패널 안쪽 가장자리를 따라 경고색을 그린다.
            .drawBehind(drawPanel)
            // 패널 위 터치가 아래 지도로 전달되지 않도록 소비한다.
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    while (true) {
                        awaitPointerEvent().changes.forEach { it.consume() }
                    }
                }
            }
            .padding(10.dp)

        val overlayModifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(start = 10.dp, top = 4.dp, end = 10.dp, bottom = 8.dp)

        if (isLandscape) {
            Row(
                modifier = overlayModifier,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth(0.42f)
                        .fillMaxHeight()
                        .then(panelModifier),
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(MAP_PANEL_SPACING)) {
                        // maxWidth here is measured inside the panel's padding. The portrait
                        // layout passes null instead.
                        panel(maxWidth, speedHeight)
                    }
                }

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    topControls(true)
                    visibleArea(Modifier.fillMaxWidth().weight(1f))
                }
            }
        } else {
            Column(
                modifier = overlayModifier,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                topControls(false)
                visibleArea(Modifier.fillMaxWidth().weight(1f))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(panelModifier),
                    verticalArrangement = Arrangement.spacedBy(MAP_PANEL_SPACING),
                ) { panel(null, speedHeight) }
            }
        }
    }
}
