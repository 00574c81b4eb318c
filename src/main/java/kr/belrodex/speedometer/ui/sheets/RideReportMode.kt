/*
 * Three states a ride report can open in: finishing before saving, finishing after saving, or from
 * history.
 */
package kr.belrodex.speedometer.ui.sheets

enum class RideReportMode {
    FINISHING_UNSAVED,
    FINISHING_SAVED,
    HISTORY,
}
