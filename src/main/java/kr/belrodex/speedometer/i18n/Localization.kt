package kr.belrodex.speedometer.i18n

/**
 * 현재 언어의 번역표에서 [key]를 찾아 돌려준다. 표에 없는 키는 키 자체를 그대로 쓰고,
 * [args]가 있으면 [formatPlaceholders]로 자리표시자를 채운다.
 */
fun L(key: String, vararg args: String): String {
    val table = AppLanguage.current.table
    // A missing key is shown as the key itself. Korean has an empty table, so it always shows
    // keys.
    val format = table[key] ?: key
    return if (args.isEmpty()) format else formatPlaceholders(format, args)
}

/**
 * 번역 문자열의 자리표시자를 치환한다.
 *
 * 지원하는 형식:
 *  - `%1$@`, `%2$@` … → [args]의 해당 순번(1부터)
 *  - `%@` → [args]의 다음 순번
 *  - `%%` → 리터럴 `%`
 * 대응하는 인자가 없으면 빈 문자열로 채운다. 그 밖의 `%` 형식은 그대로 둔다.
 */
internal fun formatPlaceholders(format: String, args: Array<out String>): String {
    // With no '%', args are ignored entirely.
    if (format.indexOf('%') < 0) return format  // 서식 기호가 없는 흔한 문구는 대입 없이 그대로 통과
    val out = StringBuilder(format.length + 16)
    var positional = 0
    var i = 0
    val n = format.length
    while (i < n) {
        val c = format[i]
        // A '%' as the last character is copied as is.
        if (c != '%' || i + 1 >= n) {
            out.append(c); i++; continue
        }
        val d = format[i + 1]
        when {
            d == '%' -> { out.append('%'); i += 2 }              // %% → 리터럴 %
            d == '@' -> {                                        // %@ → 다음 순번 인자
                // The %@ counter ignores numbered placeholders. "%@ and %@" with ("x") gives "x
                // and ".
                out.append(args.getOrNull(positional) ?: ""); positional++; i += 2
            }
            d in '0'..'9' -> {                                   // %1$@ … — 순번 인자
                var j = i + 1
                // At most 9 digits are read, so toIntOrNull cannot overflow Int.
                while (j < n && format[j] in '0'..'9' && j - i <= 9) j++  // 숫자는 최대 9자리
                if (j > i + 1 && j + 1 < n && format[j] == '$' && format[j + 1] == '@') {
                    val idx = format.substring(i + 1, j).toIntOrNull() ?: 0
                    // Numbers start at 1; "%0$@" gives "". "%2$@ / %1$@" with ("a", "b") gives "b
                    // / a".
                    out.append(args.getOrNull(idx - 1) ?: "")
                    i = j + 2
                } else {
                    out.append(c); i++                            // 지원하지 않는 형식 — 그대로 통과
                }
            }
            else -> { out.append(c); i++ }                        // 그 밖의 % — 그대로
        }
    }
    return out.toString()
}
