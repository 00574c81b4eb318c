/*
 * Holds one translation map per non-Korean language, and AppLanguage.table picks among them. Each
 * map is built by its table's build() only on first access, so unused languages are never
 * constructed.
 */
package kr.belrodex.speedometer.i18n

/**
 * 언어별 번역표. 각 표는 처음 쓸 때 만든다.
 */
object Translations {
    /**
     * The default lazy mode is synchronized, so concurrent first reads build each table once.
     */
    val english: Map<String, String> by lazy { TableEnglish.build() }
    val japanese: Map<String, String> by lazy { TableJapanese.build() }
    val chinese: Map<String, String> by lazy { TableChinese.build() }
    val spanish: Map<String, String> by lazy { TableSpanish.build() }
    val hindi: Map<String, String> by lazy { TableHindi.build() }
    val french: Map<String, String> by lazy { TableFrench.build() }
    val portuguese: Map<String, String> by lazy { TablePortuguese.build() }
    val russian: Map<String, String> by lazy { TableRussian.build() }
    val german: Map<String, String> by lazy { TableGerman.build() }
}
