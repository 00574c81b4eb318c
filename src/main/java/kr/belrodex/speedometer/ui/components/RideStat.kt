/*
 * Builds labelled ride statistic rows, each with a shown value, a unit label and a separate spoken
 * phrase. stats turns a RideSnapshot into distance, moving time, average and max speed rows, and
 * adds grade and ascent rows only when an ascent value is given. altitudeStats builds altitude,
 * max altitude, elapsed and overspeed rows, showing "--" where a value is null. Spoken durations
 * come from spokenDuration, which both builders share and which is also public.
 */
package kr.belrodex.speedometer.ui.components

import java.util.Locale
import kotlin.math.abs
import kr.belrodex.core.RideFormat
import kr.belrodex.core.RideSnapshot
import kr.belrodex.core.RideUnit
import kr.belrodex.speedometer.i18n.L

/**
 * One row of a stat list; value and unit are shown text, while spokenValue is a separate phrase
 * that usually repeats the value with a unit word.
 */
data class RideStat(
    val id: String,
    val title: String,
    val value: String,
    val unit: String,
    val spokenValue: String,
) {
    companion object {
        fun stats(
            snapshot: RideSnapshot,
            gradePercent: Double? = null,
            ascentMeters: Double? = null,
            unit: RideUnit = RideUnit.METRIC,
        ): List<RideStat> {
            // The spoken unit word comes from unit.spokenUnitKey and is appended to the distance
            // and speed phrases below.
            val suffix = L(unit.spokenUnitKey)
            val distance = snapshot.distanceMeters
            // The four base rows always come in this order: distance, time, average, max. The time
            // row has an empty unit because the duration text stands alone.
            val result = mutableListOf(
                RideStat("distance", L("거리"), unit.distanceText(distance), unit.distanceLabel, "${unit.distanceText(distance)} $suffix"),
                RideStat("time", L("시간"), RideFormat.duration(snapshot.movingTime), "", spokenDuration(snapshot.movingTime)),
                RideStat("average", L("평균"), unit.speedText(snapshot.averageSpeedKmh), unit.speedLabel, L("시속 %@ %@", unit.speedText(snapshot.averageSpeedKmh), suffix)),
                RideStat("max", L("최고"), unit.speedText(snapshot.maxSpeedKmh), unit.speedLabel, L("시속 %@ %@", unit.speedText(snapshot.maxSpeedKmh), suffix)),
            )
            // Grade and ascent appear together, and only when ascentMeters is non-null. A null
            // gradePercent still adds a grade row, shown as "--" with the unknown phrase.
            if (ascentMeters != null) {
                // "%+.1f" always prints a sign. The == 0.0 test also matches -0.0 and replaces it
                // with 0.0, so a flat grade shows "+0.0", never "-0.0". For example, 2.345 gives
                // "+2.3".
                val value = gradePercent?.let { "%+.1f".format(Locale.ROOT, if (it == 0.0) 0.0 else it) } ?: "--"
                val spoken = gradePercent?.let {
                    // Zero counts as uphill. The magnitude is spoken through abs, so -3.24 is
                    // spoken as the downhill phrase with "3.2".
                    val direction = if (it >= 0) "오르막" else "내리막"
                    L("$direction %@ 퍼센트", "%.1f".format(Locale.ROOT, abs(it)))
                } ?: L("알 수 없음")
                result += RideStat("grade", L("경사"), value, "%", spoken)
                val ascent = roundedInt(ascentMeters).toString()
                result += RideStat("ascent", L("상승"), ascent, "m", L("%@ 미터", ascent))
            }
            return result
        }

        /**
         * Shared builder for the two altitude rows: a null height gives "--" and the unknown
         * phrase, otherwise the rounded metre value.
         */
        private fun altitudeStat(id: String, title: String, meters: Double?): RideStat {
            val text = meters?.let(::roundedInt)?.toString()
            val value = text ?: "--"
            val spoken = text?.let { L("%@ 미터", it) } ?: L("알 수 없음")
            return RideStat(id, title, value, "m", spoken)
        }

        /**
         * elapsedTime is non-null, so the elapsed row always has a value. The overspeed row falls
         * back to "--" the same way the altitude rows do.
         */
        fun altitudeStats(
            altitudeMeters: Double?,
            maxAltitudeMeters: Double?,
            elapsedTime: Double,
            overspeedSeconds: Double?,
        ): List<RideStat> = listOf(
            altitudeStat("altitude", L("고도"), altitudeMeters),
            altitudeStat("maxAltitude", L("최고 고도"), maxAltitudeMeters),
            RideStat("elapsed", L("경과"), RideFormat.duration(elapsedTime), "", spokenDuration(elapsedTime)),
            RideStat("overspeed", L("과속"), overspeedSeconds?.let(RideFormat::duration) ?: "--", "", overspeedSeconds?.let(::spokenDuration) ?: L("알 수 없음")),
        )

        /**
         * Infinite, NaN and negative inputs become 0, and toLong drops the fraction. For example,
         * 3725.9 becomes 3725, which is 1 h, 2 min and 5 s. Minutes appear whenever hours do, even
         * when zero, so 3605 gives hours, 0 minutes and 5 seconds. Seconds are always present, so
         * 45 gives seconds only.
         */
        fun spokenDuration(interval: Double): String {
            val total = if (interval.isInfinite() || interval.isNaN()) 0L else maxOf(0L, interval.toLong())
            val hours = total / 3_600
            val minutes = (total % 3_600) / 60
            val seconds = total % 60
            val parts = mutableListOf<String>()
            if (hours > 0) parts += L("%@시간", hours.toString())
            if (hours > 0 || minutes > 0) parts += L("%@분", minutes.toString())
            parts += L("%@초", seconds.toString())
            return parts.joinToString(" ")
        }
    }
}
