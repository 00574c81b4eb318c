/*
 * Lists the speed display themes, each saved by its raw string and restored by fromRawValue, where
 * a null or unknown string falls back to DIGITAL.
 */
package kr.belrodex.speedometer.session

enum class SpeedTheme(val rawValue: String) {
    DIGITAL("digital"),
    GAUGE("gauge"),
    MAP("map");

    val id: String get() = rawValue
    val titleKey: String
        get() = when (this) {
            DIGITAL -> "숫자"
            GAUGE -> "계기판"
            MAP -> "지도"
        }

    companion object {
        const val storageKey = "speedTheme"

        fun fromRawValue(raw: String?): SpeedTheme = entries.firstOrNull { it.rawValue == raw } ?: DIGITAL
    }
}
