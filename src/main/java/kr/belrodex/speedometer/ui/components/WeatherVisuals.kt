/*
 * Turns an integer weather code into a localized label, a Material icon and a tint, and turns a
 * wind bearing into one of eight localized compass names. The three code mappers are separate when
 * tables over largely the same code groups, so a new code needs adding to each. Unlisted codes get
 * the generic label, the Cloud icon and white.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dehaze
import androidx.compose.material.icons.filled.Grain
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.Thunderstorm
import androidx.compose.material.icons.filled.Umbrella
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.WbCloudy
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import kr.belrodex.speedometer.i18n.L

/** Weather code → localized label, Material glyph and tint. */
object WeatherVisuals {

    /**
     * Codes match only exactly, so any value not listed, including negatives, yields the unknown
     * label.
     */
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

    /** @param isDay false swaps the sun glyphs for the moon glyph. */
    fun icon(code: Int, isDay: Boolean): ImageVector = when (code) {
        0, 1 -> if (isDay) Icons.Filled.WbSunny else Icons.Filled.NightsStay
        2 -> if (isDay) Icons.Filled.WbCloudy else Icons.Filled.NightsStay
        3 -> Icons.Filled.Cloud
        45, 48 -> Icons.Filled.Dehaze
        51, 53, 55, 56, 57 -> Icons.Filled.Grain
        61, 63, 65, 66, 67 -> Icons.Filled.WaterDrop
        // The shower codes 85 and 86 share the snow glyph, though conditionText labels them apart.
        71, 73, 75, 77, 85, 86 -> Icons.Filled.AcUnit
        80, 81, 82 -> Icons.Filled.Umbrella
        95, 96, 99 -> Icons.Filled.Thunderstorm
        else -> Icons.Filled.Cloud
    }

    /** Tint per condition: sun and cloud by day/night, blue for rain, yellow for thunder, white otherwise. */
    fun iconTint(code: Int, isDay: Boolean): Color = when (code) {
        0, 1 -> if (isDay) Color(0xFFFFCC00) else Color(0xFFE6E6F0)
        2 -> if (isDay) Color(0xFFFFE08A) else Color(0xFFE6E6F0)
        // Drizzle, rain and showers share one tint; fog, overcast and snow fall through to white.
        51, 53, 55, 56, 57, 61, 63, 65, 66, 67, 80, 81, 82 -> Color(0xFF64B5F6)
        95, 96, 99 -> Color(0xFFFFD54F)
        else -> Color.White
    }

    fun windDirectionText(windDirection: Double): String {
        val names = listOf(L("북"), L("북동"), L("동"), L("남동"), L("남"), L("남서"), L("서"), L("북서"))
        // Non-finite bearings skip the sector arithmetic and return the first entry.
        if (windDirection.isInfinite() || windDirection.isNaN()) return names[0]
        // Adding 360 lifts negative remainders into range, and the 22.5 offset centres each
        // 45-degree sector on its name. For 350: (710 + 22.5) / 45 = 16.3, and 16 % 8 = 0. For
        // -90: (270 + 22.5) / 45 = 6.5, which gives index 6.
        val index = (((windDirection % 360 + 360) + 22.5) / 45).toInt() % 8
        return names[index]
    }
}
