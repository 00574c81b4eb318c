/*
 * Writes categorized log lines to logcat and, once initialize has set the Logs folder, to
 * timestamped files there. Each caller formats its line and time stamp on its own thread. The file
 * write is then queued on one background thread, so lines keep call order and the Writer is only
 * touched from that thread. The readers first queue a flush and wait for it, which also waits for
 * every earlier write.
 */
package kr.belrodex.speedometer.session

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

object RideLog {
    const val FILE_PROVIDER_AUTHORITY = "app.skyup.belrodex.logs"
    private const val TAG = "BelroDex"
    private const val ENABLED_KEY = "detailedLoggingEnabled"

    /**
     * rawValue is the tag written in each line, so ACTIVITY and BATTERY appear as LIVE and BATT.
     */
    enum class Category(val rawValue: String) {
        APP("APP"),
        GPS("GPS"),
        RIDE("RIDE"),
        MOTION("MOTION"),
        HEALTH("HEALTH"),
        ACTIVITY("LIVE"),
        BATTERY("BATT"),
        UI("UI"),
    }

    /**
     * Null until initialize runs; while null, lines reach logcat only.
     */
    @Volatile
    private var logsDirectory: File? = null
    private var prefs: SharedPreferences? = null
    @Volatile
    private var enabledCache = true
    /**
     * A single worker keeps Writer calls sequential. Daemon status and low priority stop it from
     * holding the process open.
     */
    private val queue = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "kr.belrodex.log").apply {
            isDaemon = true
            priority = 2
        }
    }
    private val writer = Writer()

    fun initialize(context: Context) {
        val appContext = context.applicationContext
        prefs = RideSettings.preferences(appContext)
        enabledCache = prefs?.getBoolean(ENABLED_KEY, true) ?: true
        logsDirectory = File(appContext.filesDir, "Logs")
    }

    var isEnabled: Boolean
        get() = enabledCache
        set(value) {
            prefs?.edit()?.putBoolean(ENABLED_KEY, value)?.apply()
            enabledCache = value
        }

    /**
     * The lambda runs only when logging is enabled, so costly messages are never built otherwise.
     */
    fun log(category: Category, message: () -> String) {
        if (isEnabled) write(category, message())
    }

    fun log(category: Category, message: String) {
        if (isEnabled) write(category, message)
    }

    /**
     * Does not check isEnabled. The time is taken here, so a line shows when it was logged, not
     * when the queue wrote it.
     */
    fun write(category: Category, text: String) {
        val now = Date()
        Log.d(TAG, "[${category.rawValue}] $text")
        if (logsDirectory == null) return
        queue.execute { writer.write("${Writer.timestamp(now)} [${category.rawValue}] $text\n") }
    }

    /**
     * A rotation within the same second reuses the file name and appends to that file.
     */
    fun startNewFile(reason: String) {
        if (!enabledCache || logsDirectory == null) return
        val now = Date()
        queue.execute {
            writer.rotate(now)
            writer.write("${Writer.timestamp(now)} [APP] ===== 새 로그 파일: $reason =====\n")
        }
    }

    val directory: File?
        get() = logsDirectory

    fun files(): List<File> {
        // Blocks until pending writes are flushed and synced; failures are ignored.
        runCatching { queue.submit { writer.flush() }.get() }
        return logsDirectory
            ?.listFiles { file -> file.isFile && file.extension == "log" && !file.isHidden }
            ?.sortedByDescending { it.name }
            .orEmpty()
    }

    fun currentFile(): File? = runCatching {
        queue.submit<File?> { writer.currentFile }.get()
    }.getOrNull()

    /**
     * Returns at most the last maxBytes of the given or open file, or an empty string if there is
     * none or reading fails.
     */
    fun readText(file: File? = null, maxBytes: Int = 256 * 1024): String {
        runCatching { queue.submit { writer.flush() }.get() }
        val target = file ?: currentFile() ?: return ""
        return runCatching {
            val length = target.length()
            if (length <= maxBytes) return target.readText()
            // Example: a 300 KiB file with the 256 KiB default seeks to 44 KiB. Dropping the first
            // partial line also drops any UTF-8 character split by the seek. With no newline,
            // substringAfter keeps the whole text.
            RandomAccessFile(target, "r").use { raf ->
                raf.seek(length - maxBytes)
                val buffer = ByteArray(maxBytes)
                raf.readFully(buffer)
                val text = buffer.toString(Charsets.UTF_8)
                // Skip the partial line cut by the seek.
                text.substringAfter('\n')
            }
        }.getOrDefault("")
    }

    fun deleteOldFiles() {
        // If no file has been opened yet, every listed file is deleted.
        val active = currentFile()
        files().forEach { file -> if (file != active) file.delete() }
    }

    fun prune(keep: Int = 40) {
        val directory = logsDirectory ?: return
        // Queued so it runs after pending rotations and writes; only the newest keep files by name
        // survive.
        queue.execute {
            val all = directory.listFiles { file ->
                file.isFile && file.extension == "log" && !file.isHidden
            }?.sortedByDescending { it.name }.orEmpty()
            all.drop(keep).forEach { it.delete() }
        }
    }

    fun shareIntent(context: Context, file: File): Intent {
        runCatching { queue.submit { writer.flush() }.get() }
        val uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, file.name)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read grant is repeated on the chooser so the picked app can open the content URI.
        return Intent.createChooser(intent, file.name)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    private class Writer {
        private var stream: OutputStreamWriter? = null
        private var fileStream: FileOutputStream? = null
        var currentFile: File? = null
            private set

        /**
         * If opening fails, stream stays null while currentFile names the new file, so the next
         * write retries rotate.
         */
        fun rotate(date: Date) {
            runCatching { stream?.close() }
            stream = null
            fileStream = null
            val directory = logsDirectory ?: return
            directory.mkdirs()
            val file = File(directory, "ride-${nameFormatter.format(date)}.log")
            runCatching {
                val output = FileOutputStream(file, true)
                fileStream = output
                stream = OutputStreamWriter(output, Charsets.UTF_8)
            }
            currentFile = file
        }

        fun write(line: String) {
            // Opens a file on first write, named by the current time.
            if (stream == null) rotate(Date())
            runCatching {
                stream?.write(line)
                stream?.flush()
            }
        }

        fun flush() {
            runCatching {
                stream?.flush()
                // sync pushes the bytes to storage, beyond the writer's flush.
                fileStream?.fd?.sync()
            }
        }

        companion object {
            /**
             * stampFormatter is used from caller threads, hence the lock; nameFormatter is used
             * only on the queue thread.
             */
            private val stampFormatter = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
            private val nameFormatter = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)

            fun timestamp(date: Date): String = synchronized(stampFormatter) {
                stampFormatter.format(date)
            }
        }
    }
}
