package kr.belrodex.core

import kotlin.math.abs

/**
 * NMEA 0183 문장 해석기 — GGA 문장에서 지오이드 분리값을 뽑는다.
 */
object Nmea {
    /**
     * 문장 한 줄에서 지오이드 분리값(m)을 뽑는다. GGA 문장이 아니거나, 측위 품질이
     * 0 이하이거나, 단위가 M이 아니거나, 값이 해석되지 않으면 null.
     */
    fun geoidSeparation(sentence: String): Double? {
        if (sentence.length < 7 || sentence[0] != '$') return null
        // Characters 3 to 6 must read "GGA,", so any two-letter talker ID before it is accepted.
        if (!sentence.regionMatches(3, "GGA,", 0, 4)) return null
        val star = sentence.indexOf('*')
        // The checksum after '*' is cut off so it does not stick to the last field.
        val body = if (star >= 0) sentence.substring(0, star) else sentence
        val fields = body.split(',')

        // …GGA,time,lat,NS,lon,EW,quality,nsv,hdop,alt,M,sep,M,…
        if (fields.size < 13) return null
        val quality = fields[6].trim().toIntOrNull() ?: return null
        if (quality <= 0) return null   // 측위 없음
        if (!fields[12].trim().equals("M", ignoreCase = true)) return null
        return parseSeparation(fields[11])
    }

    // 비었거나 해석되지 않거나 유한하지 않거나 120m를 넘으면 null.
    private fun parseSeparation(raw: String?): Double? {
        val v = raw?.trim()?.takeIf { it.isNotEmpty() }?.toDoubleOrNull() ?: return null
        if (v.isInfinite() || v.isNaN()) return null
        if (abs(v) > 120.0) return null
        return v
    }
}
