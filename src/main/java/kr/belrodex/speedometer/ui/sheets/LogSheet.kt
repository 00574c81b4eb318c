/*
 * Shows a sheet where the ride log can be switched on or off, its files listed and shared, older
 * files deleted, and the current file previewed. LogSheet holds all the state and passes the
 * mutable holders down to the private sections. A LaunchedEffect keyed on reloadToken reads the
 * file list and preview on the IO dispatcher, then writes them into that state.
 * DeleteOldLogsSection increments the token after deleting, which re-runs the load so the list and
 * preview refresh.
 */
package kr.belrodex.speedometer.ui.sheets

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideLog
import kr.belrodex.speedometer.ui.components.RideStyle

/** 짧은 로그는 통째로, 긴 로그는 앞부분만 미리보기로 읽는다. */
private const val PREVIEW_BYTES = 24 * 1024

@Composable
fun LogSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current

    // Starts empty until the first load finishes, so the header briefly shows a count of 0.
    val files = remember { mutableStateOf<List<File>>(emptyList()) }
    // Read from RideLog once and kept in sync by the toggle callback, not by observing RideLog.
    val isEnabled = remember { mutableStateOf(RideLog.isEnabled) }
    // Only serves as the effect key: each increment cancels and restarts the load below.
    val reloadToken = remember { mutableIntStateOf(0) }
    val currentName = remember { mutableStateOf<String?>(null) }
    val preview = remember { mutableStateOf("") }

    // Back press closes the sheet through onDismiss instead of the default back behaviour.
    BackHandler(onBack = onDismiss)

    // IO 스레드에서 로그 목록과 현재 파일의 미리보기를 읽는다.
    LaunchedEffect(reloadToken.intValue) {
        // The work runs on IO, and the results come back as one Triple so the three state writes
        // happen after withContext returns, on the effect's own context.
        val data = withContext(Dispatchers.IO) {
            // files() waits for queued lines to reach the disk before listing.
            val list = RideLog.files()
            val currentFile = RideLog.currentFile()
            // The current file is matched by absolute path; if it is not in the list or
            // currentFile is null, there is no preview.
            val current = list.firstOrNull {
                it.absolutePath == currentFile?.absolutePath
            }
            // Any read failure becomes null and then an empty string, which hides the preview
            // section.
            val text = current?.let { runCatching {
                // For example, a 30 KB file is over 24,576 bytes, so only its first 24,576 bytes
                // are read and a truncation note is appended. The bytes are decoded with the
                // platform default charset.
                if (it.length() > PREVIEW_BYTES) {
                    // 항상 앞부분부터 읽는다.
                    val bytes = it.inputStream().use { s -> s.readNBytes(PREVIEW_BYTES) }
                    String(bytes) + "\n… [" + L("앞부분만 표시") + "]"
                } else it.readText()
            }.getOrNull() }.orEmpty()
            Triple(list, current?.name, text)
        }
        files.value = data.first
        currentName.value = data.second
        preview.value = data.third
    }

    SheetScaffold(title = L("로그"), onClose = onDismiss) {
        Column(
            Modifier
                .widthIn(max = sheetMaxWidth)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            FormSection(footer = L("로그에는 주행 경로의 좌표가 들어 있습니다. 파일은 이 기기에만 저장되며, 직접 내보낼 때만 밖으로 나갑니다.")) {
                LogToggleSection(isEnabled = isEnabled)
            }
            FormSection(header = L("로그 파일 (%@개)", files.value.size.toString())) {
                LogFileSection(context, files)
            }
            // Shown only with two or more files, since the file in use is kept by the deletion.
            if (files.value.size > 1) FormSection { DeleteOldLogsSection(reloadToken) }
            // The header is the current file's name; the section is omitted while the preview is
            // empty.
            if (preview.value.isNotEmpty()) {
                FormSection(header = currentName.value) { LogPreviewSection(preview) }
            }
            Spacer(Modifier.size(8.dp))
        }
    }
}

/** 상세 로그 기록을 켜고 끈다. */
@Composable
private fun ColumnScope.LogToggleSection(isEnabled: MutableState<Boolean>) {
    // The new value goes to RideLog first, then to the local state so the switch redraws.
    ToggleRow(L("상세 로그 기록"), isEnabled.value) { value ->
        RideLog.isEnabled = value
        isEnabled.value = value
    }
}

/** 로그 파일 목록. 파일을 누르면 FileProvider를 거쳐 공유한다. */
@Composable
private fun ColumnScope.LogFileSection(context: Context, files: MutableState<List<File>>) {
    // With no files, a single placeholder row is shown and the function returns early.
    if (files.value.isEmpty()) {
        FormRow { Text(L("저장된 로그가 없습니다."), color = RideStyle.secondaryText, fontSize = 15.sp) }
        return
    }
    files.value.forEachIndexed { index, file ->
        if (index > 0) FormDivider()
        // A failure to launch the share intent is caught and ignored, so the tap simply does
        // nothing.
        FormRow(onClick = { runCatching { context.startActivity(RideLog.shareIntent(context, file)) } }) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                RowTitle(file.name)
                // 2,560 bytes shows as "2.5 KB"; Locale.ROOT keeps the dot as the decimal
                // separator.
                Text(
                    String.format(Locale.ROOT, "%.1f KB", file.length() / 1024.0),
                    color = RideStyle.secondaryText, fontSize = 13.sp,
                )
            }
            Icon(Icons.Filled.Share, contentDescription = null, tint = RideStyle.accent)
        }
    }
}

/** 지금 쓰는 파일을 뺀 지난 로그를 지우고 목록을 다시 읽는다. */
@Composable
private fun ColumnScope.DeleteOldLogsSection(reloadToken: MutableIntState) {
    val scope = rememberCoroutineScope()
    FormButtonRow(L("지난 로그 모두 지우기")) {
        // The coroutine is tied to this composable's scope. The token is bumped only after the
        // deletion completes, so the reload sees the new file set.
        scope.launch {
            withContext(Dispatchers.IO) { RideLog.deleteOldFiles() }
            reloadToken.intValue++
        }
    }
}

/** 현재 로그 파일의 미리보기. */
@Composable
private fun ColumnScope.LogPreviewSection(preview: MutableState<String>) {
    // Lets the user select and copy lines from the preview.
    SelectionContainer {
        Text(
            preview.value,
            modifier = Modifier.padding(12.dp),
            color = RideStyle.secondaryText, fontSize = 11.sp, lineHeight = 14.sp,
            fontFamily = FontFamily.Monospace,
        )
    }
}
