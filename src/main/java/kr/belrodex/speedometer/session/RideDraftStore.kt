package kr.belrodex.speedometer.session

import java.io.File
import java.io.IOException

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

import kr.belrodex.core.RideHistoryStore
import kr.belrodex.core.RideRecord

/**
 * 주행 중간 저장.
 *
 * 임시 파일에 쓴 뒤 대상 파일로 교체한다. 저장 실패는 로그만 남기고 무시한다.
 */
class RideDraftStore(directory: File) {
    private val file = File(directory, "ride-in-progress.json")

    fun save(record: RideRecord) {
        try {
            // Writing to a temporary file first means an interrupted write leaves the previous
            // draft untouched.
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeText(RideHistoryStore.json.encodeToString(record))
            // 교체에 실패하면 기존 파일을 지우고 한 번 더 시도
            if (!tmp.renameTo(file)) {
                file.delete()
                if (!tmp.renameTo(file)) throw IOException("rename failed")
            }
        } catch (e: Exception) {
            RideLog.log(RideLog.Category.RIDE, "중간 저장 실패: ${e.message}")
        }
    }

    fun load(): RideRecord? =
        if (!file.exists()) null else try {
            RideHistoryStore.json.decodeFromString<RideRecord>(file.readText())
        } catch (e: Exception) { null }

    fun clear() {
        file.delete()
    }
}
