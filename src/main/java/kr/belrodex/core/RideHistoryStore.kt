package kr.belrodex.core

import java.io.File
import java.io.IOException
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.serialization.json.Json

/**
 * 주행기록 저장소 — 기록당 JSON 파일 하나를 디렉터리에 둔다.
 * 쓰기는 임시 파일을 쓴 뒤 이동하는 교체이고, 보존 한도를 넘기면 [prune]으로
 * 오래된 기록을 지운다.
 */
class RideHistoryStore(val directory: File) {

    /** 파일: ride-<id>.json */
    private fun file(id: String): File = File(directory, "ride-$id.json")

    /** 한 기록을 저장한다 — 같은 id가 있으면 덮어쓴다. 마지막에 보존 한도를
     *  적용한다. */
    @Throws(IOException::class)
    fun save(record: RideRecord) {
        // isDirectory is checked again because mkdirs also fails when the directory appeared in
        // the meantime.
        if (!directory.isDirectory && !directory.mkdirs() && !directory.isDirectory) {
            throw IOException("디렉터리를 만들 수 없음: $directory")
        }
        val target = file(record.id)
        // The temp file sits in the same directory so the move stays on one filesystem. Its
        // extension is "tmp", so loadAll skips leftovers.
        val tmp = File(directory, "ride-${record.id}.json.tmp")
        tmp.writeText(json.encodeToString(RideRecord.serializer(), record), Charsets.UTF_8)
        try {
            Files.move(tmp.toPath(), target.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (e: AtomicMoveNotSupportedException) {
            // 파일시스템이 원자 이동을 못 하면 일반 교체로
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
        // Runs after the move, so the new record counts toward the limit.
        prune()
    }

    /** 최신 [MAX_RECORDS]개를 넘는 오래된 기록을 지운다. 지우지 못한 파일은 건너뛴다.
     *  한도를 넘긴 개수를 돌려준다. */
    fun prune(): Int {
        // loadAll is newest first, so drop keeps the 20 newest. Unreadable files are neither
        // counted nor deleted.
        val excess = loadAll().drop(MAX_RECORDS)
        // One failed delete neither stops the rest nor makes save throw.
        excess.forEach { runCatching { delete(it.id) } }
        return excess.size
    }

    /** 모든 기록 — 시작 시각 내림차순(최신이 먼저). 읽거나 해석할 수 없는 파일은
     *  건너뛴다. */
    fun loadAll(): List<RideRecord> {
        val files = directory.listFiles() ?: return emptyList()
        return files.filter { it.extension == "json" }
            .mapNotNull { f ->
                try {
                    json.decodeFromString(RideRecord.serializer(), f.readText(Charsets.UTF_8))
                } catch (e: Exception) {
                    null
                }
            }
            .sortedByDescending { it.startDate }
    }

    /** 기록 하나를 지운다 — 파일이 없으면 아무것도 하지 않는다. */
    @Throws(IOException::class)
    fun delete(id: String) {
        val f = file(id)
        if (f.exists()) Files.delete(f.toPath())
    }

    companion object {
        /** 보존 한도 — 최근 20개 주행만 남긴다. */
        const val MAX_RECORDS = 20

        val json = Json {
            // ignoreUnknownKeys lets files with extra fields still load. With explicitNulls off,
            // null properties are left out when written and read back as null when absent.
            ignoreUnknownKeys = true   // 모르는 키는 무시
            explicitNulls = false      // null 필드는 생략
            encodeDefaults = true
        }
    }
}
