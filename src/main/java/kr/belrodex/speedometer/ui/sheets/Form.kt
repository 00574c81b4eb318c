/*
 * Compose building blocks for full-screen sheets. `SheetScaffold` frames a sheet with a title bar
 * and hosts its body, which is made of rounded sections of rows, dividers and text, plus a
 * segmented single-choice control. These functions keep no state: selection and clicks arrive as
 * parameters, and colours come from RideStyle.
 */
package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.ui.components.RideStyle

/** 시트 내용의 최대 너비. 넓은 화면에서도 행이 너무 길어지지 않게 한다. */
internal val sheetMaxWidth = 640.dp

/**
 * 화면 전체를 덮는 시트 틀. 위에 제목 줄, 아래에 [content]를 가운데 정렬로 둔다.
 * [onClose]가 있으면 제목 왼쪽에 뒤로 버튼을, [trailing]이 있으면 오른쪽에 그 내용을 둔다.
 */
@Composable
internal fun SheetScaffold(
    title: String,
    onClose: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Surface는 아래 화면으로 터치가 새지 않게 막는다.
    Surface(color = RideStyle.background, contentColor = Color.White, modifier = Modifier.fillMaxSize()) {
        // The insets padding sits on the inner column, so the Surface colour still fills behind
        // the system bars while the title and content stay in the safe area. `CenterHorizontally`
        // centres width-capped bodies, such as ones limited to `sheetMaxWidth`.
        Column(
            modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title bar is a Box, so the back button, title and trailing slot overlap at
            // start, centre and end. It is at least 56.dp tall and grows if a child is taller.
            Box(Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = 4.dp)) {
                if (onClose != null) {
                    IconButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterStart)) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = L("닫기"), tint = Color.White)
                    }
                }
                // Padding of 56.dp on both sides reserves room for the edge buttons and keeps the
                // title centred on screen even when only one side is filled. A long title is cut
                // to one line.
                Text(
                    title,
                    modifier = Modifier.align(Alignment.Center).padding(horizontal = 56.dp).semantics { heading() },
                    color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center, maxLines = 1,
                )
                if (trailing != null) {
                    Box(Modifier.align(Alignment.CenterEnd)) { trailing() }
                }
            }
            // The content gets the rest of the column without scrolling; callers add their own
            // scroll, as the report screen does.
            content()
        }
    }
}

/** 머리글과 꼬리글이 붙는 둥근 묶음. 행들은 [content] 안에 세로로 놓인다. */
@Composable
internal fun FormSection(
    header: String? = null,
    footer: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (header != null) {
            Text(
                header,
                modifier = Modifier.padding(horizontal = 16.dp).semantics { heading() },
                color = RideStyle.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        // Clip comes before background, so both the panel colour and the row click ripples are cut
        // to the 12.dp corners.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(RideStyle.panel),
            content = content,
        )
        if (footer != null) {
            Text(
                footer,
                modifier = Modifier.padding(horizontal = 16.dp),
                color = RideStyle.secondaryText, fontSize = 12.sp, lineHeight = 16.sp,
            )
        }
    }
}

/** 묶음 안의 한 행. [onClick]이 있으면 행 전체가 눌린다. */
@Composable
internal fun FormRow(
    onClick: (() -> Unit)? = null,
    role: Role? = Role.Button,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // Without `onClick`, no clickable modifier is added and `role` is ignored, so the row is
    // neither focusable nor announced as a button.
    val clickable = if (onClick != null) Modifier.clickable(role = role, onClick = onClick) else Modifier
    // Clickable comes before padding, so the whole padded row, at least 48.dp tall, is the touch
    // target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .then(clickable)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** 묶음 안 행 사이의 가는 선. */
@Composable
internal fun FormDivider() {
    // The 16.dp start inset matches the row padding, so the line starts under the row text.
    HorizontalDivider(Modifier.padding(start = 16.dp), thickness = 0.5.dp, color = RideStyle.panelStroke)
}

/** 글자만 있는 버튼 행. */
@Composable
internal fun FormButtonRow(label: String, onClick: () -> Unit) {
    FormRow(onClick = onClick) {
        Text(label, color = RideStyle.accent, fontSize = 16.sp)
    }
}

/** 행의 제목 글자. */
@Composable
internal fun RowTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, color = Color.White, fontSize = 16.sp)
}

/** 하나만 고르는 분할 버튼. [options]는 값과 표시 글자의 쌍이다. */
@Composable
internal fun <T> Segmented(
    options: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    icon: ((T) -> ImageVector)? = null,
) {
    // The outer row draws the gray track; its 2.dp padding leaves a rim of track around the
    // highlighted segment.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(RideStyle.gray(0.22f))
            .padding(2.dp),
    ) {
        // Selection is decided by equality with `selected`. If no option matches, none is
        // highlighted; if several options are equal, all of them light up.
        options.forEach { (value, label) ->
            val isSelected = value == selected
            val color = if (isSelected) Color.Black else Color.White
            // `weight(1f)` gives every option the same width whatever its label length.
            // `selectable` with `Role.Tab` reports selection to accessibility, and it calls
            // `onSelect` even for the option already chosen.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 36.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isSelected) RideStyle.accent else Color.Transparent)
                    .selectable(selected = isSelected, role = Role.Tab) { onSelect(value) }
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (icon != null) {
                    // The icon is decorative because the label beside it carries the meaning; it
                    // takes the same contrast colour as the text.
                    Icon(icon(value), contentDescription = null, modifier = Modifier.size(16.dp), tint = color)
                    Spacer(Modifier.width(4.dp))
                }
                Text(label, color = color, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
    }
}
