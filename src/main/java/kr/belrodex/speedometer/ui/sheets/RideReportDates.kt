/*
 * Turns epoch-second timestamps into a day string and a time string, choosing the pattern for the
 * current app language's locale from a field skeleton.
 */
package kr.belrodex.speedometer.ui.sheets

import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import kr.belrodex.speedometer.i18n.AppLanguage

object RideReportDates {
    private fun format(template: String, epochSeconds: Double): String {
        val locale = AppLanguage.current.locale
        val pattern = DateFormat.getBestDateTimePattern(locale, template)
        // Seconds are scaled to milliseconds and truncated, so 1.9999 becomes 1999 ms.
        return SimpleDateFormat(pattern, locale).format(Date((epochSeconds * 1000).toLong()))
    }

    fun day(epochSeconds: Double): String = format("yMMMdEEE", epochSeconds)

    fun time(epochSeconds: Double): String = format("jmm", epochSeconds)
}
