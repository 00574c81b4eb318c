/*
 * Holds one fetched weather snapshot and derives display values from it: rain status through
 * RainSlowdown, a localized condition label from the numeric code, and a compass label from the
 * wind bearing. isRainingAt passes the snapshot's age, now minus fetchedAt, so now must use the
 * same time base as fetchedAt.
 */
package kr.belrodex.speedometer.session

import kotlin.math.floor
import kr.belrodex.core.RainSlowdown
import kr.belrodex.speedometer.i18n.L

data class WeatherInfo(
    val temperature: Double,
    val apparentTemperature: Double,
    val code: Int,
    val windSpeed: Double,
    val windDirection: Double,
    val isDay: Boolean,
    val fetchedAt: Double,
    val precipitation: Double? = null,
) {
    val isRaining: Boolean
        get() = RainSlowdown.isRaining(code, precipitation)

    fun isRainingAt(now: Double): Boolean =
        RainSlowdown.isRaining(code, precipitation, now - fetchedAt)

    val conditionText: String get() = conditionText(code)

    val windDirectionText: String
        get() {
            // The list order must match the computed index, with the first name at 0°. For
            // example, 350° gives floor(732.5/45) = 16, and 16 mod 8 = 0; -30° gives
            // floor(352.5/45) = 7, the last name.
            val names = listOf(L("북"), L("북동"), L("동"), L("남동"), L("남"), L("남서"), L("서"), L("북서"))
            // Eight 45° sectors, shifted by half a sector so each is centred on its direction
            val index = floor(((windDirection % 360) + 360 + 22.5) / 45.0).toInt() % 8
            return names[index]
        }

    companion object {
        fun conditionText(code: Int): String = when (code) {
            0 -> L("맑음")
            1 -> L("대체로 맑음")
            2 -> L("구름 조금")
            3 -> L("흐림")
            45, 48 -> L("안개")
            51, 53, 55, 56, 57 -> L("이슬비")
            61, 63, 65, 66, 67 -> L("비")
            71, 73, 75, 77 -> L("눈")
            80, 81, 82 -> L("소나기")
            85, 86 -> L("소낙눈")
            95, 96, 99 -> L("뇌우")
            else -> L("알 수 없음")
        }
    }
}
