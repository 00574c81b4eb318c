/*
 * Builds the spoken speed phrase: a no-GPS phrase for null, otherwise one decimal (negatives
 * become zero) plus the unit word.
 */
package kr.belrodex.speedometer.ui.components

import java.util.Locale
import kr.belrodex.core.RideUnit
import kr.belrodex.speedometer.i18n.L

object SpeedAccessibility {
    fun value(speedKmh: Double?, unit: RideUnit = RideUnit.METRIC): String =
        if (speedKmh == null) L("GPS 신호 없음")
        else L("시속 %@ %@", "%.1f".format(Locale.ROOT, speedKmh.coerceAtLeast(0.0)), L(unit.spokenUnitKey))
}
