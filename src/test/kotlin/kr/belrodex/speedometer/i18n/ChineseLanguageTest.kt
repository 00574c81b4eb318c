/*
 * Checks that zh-Hans selects the Chinese table for L, also when %@ arguments are filled in order,
 * and that a Traditional Chinese system tag still matches Chinese.
 */
package kr.belrodex.speedometer.i18n

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ChineseLanguageTest {
    @After
    fun reset() = AppLanguage.use(null)

    @Test
    fun simplifiedChineseTableIsUsed() {
        AppLanguage.use("zh-Hans")
        assertEquals(AppLanguage.CHINESE, AppLanguage.current)
        assertEquals("当前速度", L("현재 속도"))
        assertEquals("时速 12 公里", L("시속 %@ %@", "12", L("킬로미터")))
    }

    @Test
    fun traditionalChineseSystemTagMapsToChinese() {
        assertEquals(AppLanguage.CHINESE, AppLanguage.match(listOf("zh-Hant-TW")))
    }
}
