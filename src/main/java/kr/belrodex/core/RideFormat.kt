package kr.belrodex.core

import java.util.Locale
import kotlin.math.floor

/** 표시값 포매팅 — 소수점 고정 + 무한대/NaN/음수는 0으로 (순수 core). 소수점은
 *  기기 언어와 무관하게 항상 "."으로 찍는다. */
object RideFormat {
    /** 속도 km/h — 소수 한 자리 */
    fun speed(kmh: Double): String = fixed(kmh, 1)

    /** 거리 — 입력은 미터, 표시는 km 소수 둘째 자리 */
    fun distance(meters: Double): String = fixed(meters / 1000, 2)

    /** H:MM:SS. 유한한 양수가 아니면 "0:00:00". */
    fun duration(t: Double): String {
        if (!(t.isFinite()) || t <= 0) return "0:00:00"
        // The cap keeps hours below 100,000: 359,999,999 s prints 99999:59:59.
        val total = floor(minOf(t, 3.59999999e8)).toLong()   // 입력 상한
        val h = total / 3600
        val m = (total / 60) % 60
        val s = total % 60
        // Locale.ROOT keeps ASCII digits and "." regardless of the device locale.
        return "%d:%02d:%02d".format(Locale.ROOT, h, m, s)
    }

    /** 비음수 유한값을 소수 [decimals]자리 고정 소수점으로. */
    internal fun fixed(value: Double, decimals: Int): String {
        // Negative and non-finite values print as zero, e.g. fixed(-3.0, 1) gives "0.0".
        val safe = if (value.isFinite()) maxOf(value, 0.0) else 0.0
        return String.format(Locale.ROOT, "%.${decimals}f", safe)
    }
}
