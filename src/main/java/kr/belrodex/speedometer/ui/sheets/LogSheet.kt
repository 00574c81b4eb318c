package kr.belrodex.speedometer.ui.sheets

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideLog

/** 짧은 로그는 통째로, 긴 로그는 앞부분만 미리보기로 읽는다. */
private const val PREVIEW_BYTES = 24 * 1024

@Composable
fun LogSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current

    val files = remember { mutableStateOf<List<File>>(emptyList()) }
    // Read once, when first composed.
    val isEnabled = remember { mutableStateOf(RideLog.isEnabled()) }
    val reloadToken = remember { mutableIntStateOf(0) }
    val currentName = remember { mutableStateOf<String?>(null) }
    val preview = remember { mutableStateOf("") }

    BackHandler(onBack = onDismiss)

    // IO 스레드에서 로그 목록과 현재 파일의 미리보기를 읽는다.
    LaunchedEffect(reloadToken.intValue) {
        val data = withContext(Dispatchers.IO) {
            RideLog.sync()
            val list = RideLog.listFiles()
            val currentFile = RideLog.currentFilePath()?.let(::File)
            // A preview exists only when the current path matches a listed file. A null path never
            // matches.
            val current = list.firstOrNull {
                it.absolutePath == currentFile?.absolutePath
            }
            // Any read error yields an empty preview, which hides the preview section below.
            val text = current?.let { runCatching {
                // Files over 24,576 bytes (24 KiB) show only their first 24,576 bytes plus a
                // marker, so a 30,000-byte log hides its last 3,424 bytes.
                if (it.length() > PREVIEW_BYTES) {
                    // 항상 앞부분부터 읽는다.
                    val bytes = it.inputStream().use { s -> s.readNBytes(PREVIEW_BYTES) }
                    String(bytes) + "\n… [" + L("앞부분만 표시") + "]"
                } else it.readText()
            }.getOrNull() }.orEmpty()
            Triple(list, current?.name, text)
        }
        // These writes run after withContext returns, off the IO dispatcher.
        files.value = data.first
        currentName.value = data.second
        preview.value = data.third
    }

    SheetScaffold(title = L("로그"), onDismiss = onDismiss) {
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
            if (files.value.size > 1) FormSection { LogReloadSection(reloadToken) }
            if (preview.value.isNotEmpty()) {
                FormSection(header = currentName.value) { LogPreviewSection(preview) }
            }
            Spacer(Modifier.size(8.dp))
        }
    }
}
