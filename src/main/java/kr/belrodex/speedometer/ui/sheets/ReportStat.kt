/*
 * Carries one report figure as ready-made display strings (title, value and unit) plus a highlight
 * flag that is off unless set.
 */
package kr.belrodex.speedometer.ui.sheets

internal data class ReportStat(
    val title: String,
    val value: String,
    val unit: String,
    val highlighted: Boolean = false,
)
