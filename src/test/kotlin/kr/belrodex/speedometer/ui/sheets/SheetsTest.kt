/*
 * Robolectric Compose tests that drive MainActivity through the settings sheet, the ride history,
 * the log page and the ride report. They then check the on-screen result against what was
 * persisted. Each test works on the app-wide session from BelroDexApp. Saved rides are read back
 * through a RideHistoryStore over filesDir/Rides. Settings are read back through a fresh
 * RideSettings. Most texts go through L so that they match whatever language is active; the
 * language test instead uses literal strings on purpose.
 */
package kr.belrodex.speedometer.ui.sheets

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import kr.belrodex.core.RideHistoryStore
import kr.belrodex.core.RideRecord
import kr.belrodex.core.RideUnit
import kr.belrodex.speedometer.BelroDexApp
import kr.belrodex.speedometer.MainActivity
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideLog
import kr.belrodex.speedometer.session.RideSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 설정 시트, 주행 기록, 로그 화면, 주행 리포트를 앱 그대로(MainActivity와 앱의 RideSession) 조작한다. */
@RunWith(RobolectricTestRunner::class)
class SheetsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, so each use reads the session the application currently
     * holds.
     */
    private val session get() = BelroDexApp.session

    /**
     * Polls for up to 5000 ms until at least one node contains the text, and fails the test on
     * timeout. Using onAllNodes means several matches do not fail the wait, unlike onNodeWithText.
     */
    private fun waitForText(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The units heading only shows once the sheet is open, so later clicks in the sheet run
     * against a settled layout.
     */
    private fun openSettings() {
        rule.onNodeWithContentDescription(L("설정")).performClick()
        waitForText(L("단위"))
    }

    /**
     * Rebuilds the history row label as the start day and the start time joined by one space,
     * using the same RideReportDates formatting that the list is expected to show.
     */
    private fun historyTitle(record: RideRecord) =
        RideReportDates.day(record.startDate) + " " + RideReportDates.time(record.startDate)

    @Test
    fun finishedRideIsSavedFromTheReportAndListedInHistory() {
        // Both calls run on the UI thread, which leaves session.report set to a record with no
        // location points.
        rule.runOnIdle { session.start(); session.prepareReport() }
        // Kept before saving so its id and title can be compared once the report is gone.
        val record = session.report!!
        // 위치 기록이 없는 주행이라 경로 대신 안내 글이 나온다.
        rule.onNodeWithText(L("위치 기록이 없어 경로와 그래프를 표시할 수 없습니다.")).assertExists()
        rule.onNodeWithText(L("저장")).performScrollTo().performClick()
        // Both flags are checked, so the report is only closed after saving has finished and
        // succeeded.
        rule.waitUntil(5_000) { session.reportIsSaved && !session.isSaving }
        rule.onNodeWithText(L("닫기")).performScrollTo().performClick()
        rule.runOnIdle { assertEquals(null, session.report) }

        openSettings()
        rule.onNodeWithText(L("주행 기록")).performClick()
        waitForText(historyTitle(record))
        rule.onNodeWithText(historyTitle(record)).performClick()
        rule.onNodeWithText(L("주행 리포트")).assertExists()
        // Reading the store straight from disk proves that exactly one ride was written and that
        // it is the reported one.
        assertEquals(listOf(record.id), RideHistoryStore(File(rule.activity.filesDir, "Rides")).loadAll().map { it.id })
    }

    @Test
    fun unsavedReportAsksBeforeClosingWithoutSaving() {
        rule.runOnIdle { session.start(); session.prepareReport() }
        // The first attempt is cancelled, so the report must survive.
        rule.onNodeWithText(L("저장하지 않고 닫기")).performScrollTo().performClick()
        rule.onNodeWithText(L("취소")).performClick()
        rule.runOnIdle { assertTrue(session.report != null) }
        rule.onNodeWithText(L("저장하지 않고 닫기")).performScrollTo().performClick()
        rule.onNodeWithText(L("이 주행을 저장하지 않고 지울까요?")).assertExists()
        // While the dialog is open the text appears twice: once on the report button and once on
        // the dialog's confirming button.
        rule.onAllNodes(hasText(L("저장하지 않고 닫기"))).fetchSemanticsNodes().size.let { assertEquals(2, it) }
        // The second match is clicked as the confirmation.
        rule.onAllNodes(hasText(L("저장하지 않고 닫기")))[1].performClick()
        rule.runOnIdle { assertEquals(null, session.report) }
        // Confirming discards the ride without writing anything to the store.
        assertTrue(RideHistoryStore(File(rule.activity.filesDir, "Rides")).loadAll().isEmpty())
    }

    @Test
    fun historyEntryIsDeletedOnlyAfterConfirmation() {
        // The ride is written directly to disk before history opens, so the list must come from
        // storage. Its times are one hour apart in epoch seconds, and it covers 12,340 m.
        val store = RideHistoryStore(File(rule.activity.filesDir, "Rides"))
        val record = RideRecord(
            startDate = 1_700_000_000.0, endDate = 1_700_003_600.0, distanceMeters = 12_340.0,
            movingTime = 3_000.0, elapsedTime = 3_600.0, averageSpeedKmh = 14.8, maxSpeedKmh = 31.0,
            overspeedSeconds = 0.0, points = emptyList(), savedToHealth = false,
        )
        store.save(record)
        openSettings()
        rule.onNodeWithText(L("주행 기록")).performClick()
        waitForText(historyTitle(record))

        // The delete icon is matched by content description, and the first attempt is cancelled,
        // leaving both the row and the stored record.
        rule.onNodeWithContentDescription(L("지우기")).performClick()
        rule.onNodeWithText(L("이 주행 기록을 지울까요?")).assertExists()
        rule.onNodeWithText(L("취소")).performClick()
        rule.onNodeWithText(historyTitle(record)).assertExists()
        assertEquals(1, store.loadAll().size)

        rule.onNodeWithContentDescription(L("지우기")).performClick()
        // Only the dialog's button carries the text itself, so this click confirms the deletion
        // rather than reopening the dialog.
        rule.onNodeWithText(L("지우기")).performClick()
        waitForText(L("아직 저장된 주행이 없습니다. 주행을 마치고 ‘저장’을 누르면 여기에 남습니다."))
        assertTrue(store.loadAll().isEmpty())
    }

    @Test
    fun settingsChangedInTheSheetAreStoredAndReadBack() {
        openSettings()
        rule.onNodeWithText(L("마일 (mph)")).performScrollTo().performClick()
        // 20 km/h는 12 mph로 보이고, 한 칸 올리면 13 mph, 곧 약 20.9 km/h로 저장된다.
        rule.onNodeWithText("+").performScrollTo().performClick()
        rule.onNodeWithText(L("나침판 표시")).performScrollTo().performClick()
        // Lets the clicks and their settings writes finish before a new RideSettings reads them
        // back.
        rule.waitForIdle()

        // A fresh RideSettings over the activity checks what was persisted, not the in-memory
        // session state.
        val stored = RideSettings(rule.activity)
        assertEquals(RideUnit.IMPERIAL, stored.unit)
        // 13 × 1.609344 = 20.921472 km/h; the 0.01 tolerance absorbs rounding in the stored value.
        assertEquals(13 * 1.609344, stored.overspeedLimitKmh, 0.01)
        assertFalse(stored.showsCompass)
    }

    @Test
    fun languageChosenInSettingsChangesTheTexts() {
        // Korean is forced first so the literal Korean labels below are present whatever language
        // the app started in.
        rule.runOnIdle { session.settings.language = "ko" }
        openSettings()
        rule.onNodeWithText("단위").assertExists()
        rule.onNodeWithText("한국어").performScrollTo().performClick()
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("Units").assertExists()
        rule.onNodeWithText("단위").assertDoesNotExist()
        // The choice must be persisted as the code "en", not only shown on screen.
        assertEquals("en", RideSettings(rule.activity).language)
    }

    @Test
    fun logPageListsTheCurrentLogFileAndSharesIt() {
        // The test relies on a log file already existing; the !! fails the test otherwise.
        val current = RideLog.currentFile()!!
        openSettings()
        rule.onNodeWithText(L("로그")).performScrollTo().performClick()
        waitForText(current.name)
        // The file name may label more than one node, so the first one is clicked.
        rule.onAllNodes(hasText(current.name)).onFirst().performClick()

        // Robolectric records the activity the click tried to start; sharing must go through a
        // chooser.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual share intent, whose stream URI is taken from the extras.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The URI must come from the app's FileProvider authority and end in the log file's name.
        assertEquals(RideLog.FILE_PROVIDER_AUTHORITY, uri.authority)
        assertEquals(current.name, uri.lastPathSegment)
    }
}
