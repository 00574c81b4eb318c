package kr.belrodex.core

object RainSlowdown {
    /** 이보다 오래된(초) 날씨 값은 현재로 보지 않는다 */
    const val weatherMaxAge = 45.0 * 60

    /** 나이가 유한하고 절댓값이 [weatherMaxAge] 이내면 신선하다. */
    fun isWeatherFresh(ageSeconds: Double): Boolean =
        !ageSeconds.isInfinite() && !ageSeconds.isNaN() && kotlin.math.abs(ageSeconds) <= weatherMaxAge

    /** WMO 날씨 코드 중 비(이슬비/비/소나기/뇌우) 영역. */
    fun isRainCode(code: Int): Boolean =
        (code in 51..57) || (code in 61..67) || (code in 80..82) || (code in 95..99)

    /** 눈 영역(71–77, 눈 소나기 85–86). */
    fun isSnowCode(code: Int): Boolean =
        (code in 71..77) || (code in 85..86)

    /**
     * 비가 오는지. 날씨가 신선하지 않거나 코드가 없으면 false. 비 코드면 true,
     * 눈 코드면 강수량과 무관하게 false, 그 밖에는 강수량이 유한한 양수일 때 true.
     */
    fun isRaining(weatherCode: Int?, precipitationMm: Double? = null, weatherAgeSeconds: Double = 0.0): Boolean {
        if (!isWeatherFresh(weatherAgeSeconds)) return false
        val code = weatherCode ?: return false
        if (isRainCode(code)) return true
        // Snow codes return before precipitation is read, so snowfall amounts never count as rain.
        if (isSnowCode(code)) return false
        val mm = precipitationMm ?: return false
        if (mm.isInfinite() || mm.isNaN()) return false
        // Exactly zero precipitation is not rain.
        return mm > 0
    }
}
