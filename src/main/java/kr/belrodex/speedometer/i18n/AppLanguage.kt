package kr.belrodex.speedometer.i18n

import android.os.LocaleList
import java.util.Locale

/**
 * 앱이 지원하는 표시 언어.
 *
 * @param code 저장값으로 쓰는 언어 코드. 저장값이 "system"이면 시스템 로캘을 따른다는 뜻이다.
 * @param nativeName 그 언어로 적은 언어 이름.
 * @param locale 해당 언어의 로캘.
 */
enum class AppLanguage(val code: String, val nativeName: String, val locale: Locale) {
    KOREAN("ko", "한국어", Locale("ko", "KR")),
    ENGLISH("en", "English", Locale("en", "US")),
    JAPANESE("ja", "日本語", Locale("ja", "JP")),
    /**
     * The Locale constructor takes no script, so the builder is used to keep "Hans" in the locale.
     */
    CHINESE("zh-Hans", "简体中文", Locale.Builder().setLanguage("zh").setScript("Hans").setRegion("CN").build()),
    SPANISH("es", "Español", Locale("es", "ES")),
    HINDI("hi", "हिन्दी", Locale("hi", "IN")),
    FRENCH("fr", "Français", Locale("fr", "FR")),
    PORTUGUESE("pt-BR", "Português (Brasil)", Locale("pt", "BR")),
    RUSSIAN("ru", "Русский", Locale("ru", "RU")),
    GERMAN("de", "Deutsch", Locale("de", "DE"));

    /** 언어 식별자([code]와 같다). */
    val id: String get() = code

    /** 이 언어의 번역표. 한국어는 키 자체를 쓰므로 비어 있다. */
    val table: Map<String, String>
        get() = when (this) {
            KOREAN -> emptyMap()
            ENGLISH -> Translations.english
            JAPANESE -> Translations.japanese
            CHINESE -> Translations.chinese
            SPANISH -> Translations.spanish
            HINDI -> Translations.hindi
            FRENCH -> Translations.french
            PORTUGUESE -> Translations.portuguese
            RUSSIAN -> Translations.russian
            GERMAN -> Translations.german
        }

    companion object {
        /** 언어 설정을 저장하는 문자열 키. */
        const val STORAGE_KEY = "appLanguage"

        /** "시스템 설정 따름"을 나타내는 저장 값. 어떤 [AppLanguage.code]와도 겹치지 않는다. */
        const val SYSTEM_VALUE = "system"

        /** 언어 코드(예: "zh-Hans")로 언어를 찾는다. 일치하는 언어가 없으면 null. */
        fun fromCode(code: String?): AppLanguage? = entries.firstOrNull { it.code == code }

        /**
         * 현재 시스템 로캘 목록을 지원 언어 중 하나로 매핑한다(첫 일치).
         */
        val system: AppLanguage get() {
            // systemTick을 읽어 두어, Compose 안에서 호출되면 시스템 언어 변경 시 다시 계산되게 한다.
            LanguageState.systemTick
            return match(preferredLanguageTags())
        }

        /**
         * 선호 순으로 정렬된 언어 태그 목록을 앞에서부터 접두어로 비교해 처음 일치하는 언어를 고른다.
         * 어떤 것도 일치하지 않으면 영어를 돌려준다.
         */
        internal fun match(identifiers: List<String>): AppLanguage {
            // The first tag matching any prefix wins, so ["it-IT", "fr-FR"] gives FRENCH. Any "zh"
            // tag, including "zh-Hant", maps to CHINESE.
            for (id in identifiers) {
                // Locale.ROOT keeps lowercasing independent of the default locale, so "FR-fr"
                // still starts with "fr".
                val lower = id.lowercase(Locale.ROOT)
                when {
                    lower.startsWith("ko") -> return KOREAN
                    lower.startsWith("en") -> return ENGLISH
                    lower.startsWith("ja") -> return JAPANESE
                    lower.startsWith("zh") -> return CHINESE
                    lower.startsWith("es") -> return SPANISH
                    lower.startsWith("hi") -> return HINDI
                    lower.startsWith("fr") -> return FRENCH
                    lower.startsWith("pt") -> return PORTUGUESE
                    lower.startsWith("ru") -> return RUSSIAN
                    lower.startsWith("de") -> return GERMAN
                }
            }
            // An empty list, or tags matching no supported language, fall back to English.
            return ENGLISH
        }

        /**
         * 저장된 설정 문자열을 실제 언어로 해석한다. null, [SYSTEM_VALUE], 알 수 없는 값은
         * 현재 시스템 언어([system])로 대체한다.
         */
        fun resolve(stored: String?): AppLanguage =
            if (stored == null || stored == SYSTEM_VALUE) system else (fromCode(stored) ?: system)

        /** 현재 적용되는 언어. 설정하면 [LanguageState]에 그 코드가 저장된다. */
        var current: AppLanguage
            get() = resolve(LanguageState.stored)
            set(value) { LanguageState.stored = value.code }

        /** 저장용 원시 값: [SYSTEM_VALUE] 또는 [AppLanguage.code]. */
        val storedValue: String get() = LanguageState.stored ?: SYSTEM_VALUE

        /** 언어 설정을 반영한다. 지원하지 않는 코드면 시스템 설정을 따른다. */
        fun use(code: String?) {
            // An unsupported code is stored as null. For example, use("it") makes the app follow
            // the system language.
            LanguageState.stored = fromCode(code)?.code
        }

        /** 시스템 언어가 바뀌었음을 알려 [system]을 읽는 쪽이 다시 계산되게 한다. */
        fun systemLanguageChanged() {
            LanguageState.systemTick++
        }

        /**
         * [LocaleList.getDefault] 전체를 언어 태그 순서대로 모은다.
         */
        private fun preferredLanguageTags(): List<String> {
            return try {
                val list = LocaleList.getDefault()
                val tags = ArrayList<String>(list.size())
                for (i in 0 until list.size()) tags.add(list.get(i).toLanguageTag())
                // An empty locale list falls back to the single default locale tag.
                if (tags.isNotEmpty()) tags else listOf(Locale.getDefault().toLanguageTag())
            } catch (_: Throwable) {
                // LocaleList를 쓸 수 없으면 기본 로케일로 폴백한다.
                listOf(Locale.getDefault().toLanguageTag())
            }
        }
    }
}
