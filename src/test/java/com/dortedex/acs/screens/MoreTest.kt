package com.dortedex.acs.screens

import android.content.Intent
import android.net.Uri
import com.dortedex.acs.BuildConfig
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.zip.ZipInputStream

/**
 * The more tab lists settings, help and the app version; "Report a problem" packs the log bundle
 * and hands it to a share intent; the log names the app version that the tab shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class MoreTest {

    @get:Rule
    val server = StandInServer()

    @Test
    fun moreListsItsItemsAndReportAProblemSharesTheLog() {
        val (driver, _) = AppWithSystem.launch(server)
        val context = driver.currentActivity()!!
        driver.step("tap:navigation_more")
        assertTrue(driver.texts().toString(), BuildConfig.VERSION_NAME in driver.texts())
        for (item in listOf(R.string.more_notifications_list_item, R.string.more_general_list_item,
                R.string.more_report_a_problem_list_item, R.string.more_app_version_list_item)) {
            assertTrue(driver.texts().toString(), context.getString(item) in driver.texts())
        }

        driver.step("tap:" + context.getString(R.string.more_report_a_problem_list_item))
        driver.settle(Duration.ofSeconds(1))
        driver.step("tap:report_a_problem_continue_button")
        driver.settle(Duration.ofSeconds(3))

        val started = shadowOf(context.application).nextStartedActivity
        val share = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else started
        assertEquals(Intent.ACTION_SEND, share.action)
        // The log names the version that the more tab shows.
        val log = ZipInputStream(context.contentResolver.openInputStream(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!))
            .use { it.nextEntry; it.readBytes().decodeToString() }
        assertTrue(log.takeLast(300), log.contains("Application version: ${BuildConfig.VERSION_NAME}"))
    }
}
