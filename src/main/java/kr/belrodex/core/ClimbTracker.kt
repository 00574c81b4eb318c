package kr.belrodex.core

/**
 * 라이딩 중 누적 상승고도와 누적 하강고도, 그리고 현재 구간의 실시간
 * 도로 경사(Grade %)를 추적한다.
 */
class ClimbTracker {
    var totalAscent: Double = 0.0
        private set

    var totalDescent: Double = 0.0
        private set

    private var reference: Double? = null
    private val window = ArrayDeque<Entry>()

    /**
     * 현재 고도와 누적 거리(m)를 받아 누적 상승/하강 및 슬라이딩 윈도우를 갱신한다.
     *
     * @param relativeAltitude 라이딩 시작 기점 기준 상대 고도 (m)
     * @param distanceMeters 라이딩 시작 후 누적 주행 거리 (m)
     */
    fun ingest(relativeAltitude: Double, distanceMeters: Double) {
        if (!relativeAltitude.isFinite() || !distanceMeters.isFinite()) return

        val ref = reference
        if (ref != null) {
            val delta = relativeAltitude - ref
            // The reference moves only when the change reaches 1 m in either direction, so smaller
            // jitter never adds up. For example, readings of 0.4, 0.8 and then 1.1 m above the
            // reference add 1.1 m once.
            if (delta >= ascentThreshold) {
                totalAscent += delta
                reference = relativeAltitude
            } else if (delta <= -ascentThreshold) {
                totalDescent -= delta
                reference = relativeAltitude
            }
        } else {
            reference = relativeAltitude
        }

        // 거리가 뒤로 가거나 멈춰 있어도 최신 고도로 덮어써서 윈도우를 최신으로 유지
        val last = window.lastOrNull()
        if (last != null && distanceMeters <= last.distance) {
            last.altitude = relativeAltitude
        } else {
            window.addLast(Entry(distanceMeters, relativeAltitude))
        }
        // 윈도우 길이(gradeWindowMeters)가 넘치지 않도록 앞쪽에서 날림
        while (window.size >= 2 && distanceMeters - window[1].distance >= gradeWindowMeters) {
            window.removeFirst()
        }
    }

    /**
     * 현재 구간의 경사도(%)를 반환한다. 
     * 데이터가 부족하거나 거리가 너무 짧으면 null을 반환.
     */
    fun getGradePercent(): Double? {
        val first = window.firstOrNull() ?: return null
        val last = window.lastOrNull() ?: return null
        val run = last.distance - first.distance
        // A single entry gives a run of 0, so grade stays null until the ends are 15 m apart.
        if (run < gradeMinDistance) return null
        // For example, a 2 m rise over 40 m gives 5%.
        val grade = (last.altitude - first.altitude) / run * 100.0
        return grade.coerceIn(-maxGradePercent, maxGradePercent)
    }

    /**
     * Totals are kept, and the next altitude becomes the new baseline, so a level jump is not
     * counted.
     */
    fun rebase() {
        reference = null
        window.clear()
    }

    fun reset() {
        totalAscent = 0.0
        totalDescent = 0.0
        reference = null
        window.clear()
    }

    private class Entry(val distance: Double, var altitude: Double)

    companion object {
        const val ascentThreshold = 1.0
        const val gradeWindowMeters = 40.0
        const val gradeMinDistance = 15.0
        const val maxGradePercent = 35.0
    }
}
