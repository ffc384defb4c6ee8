package com.dortedex.acs.screens

import android.util.Base64
import android.webkit.WebView
import com.dortedex.acs.R
import com.dortedex.acs.run.AppDriver
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Help, opened from manage systems: it lists the online manual, report a problem and licenses and
 * privacy; the software licenses page shows the license list that ships with the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class HelpTest {

    @Test
    fun helpLeadsToTheSoftwareLicenses() {
        val driver = AppDriver(null).launch()
        val context = driver.currentActivity()!!
        driver.step("tap:left_help_icon")
        for (item in listOf(R.string.more_online_manual_list_item, R.string.more_report_a_problem_list_item,
                R.string.more_licenses_and_privacy_list_item)) {
            assertTrue(driver.texts().toString(), context.getString(item) in driver.texts())
        }

        driver.step("tap:" + context.getString(R.string.more_licenses_and_privacy_list_item))
        driver.step("tap:" + context.getString(R.string.list_item_software_license))
        // Robolectric's WebView draws nothing and keeps a zero size: read the page it was given.
        val webView = driver.currentActivity()!!.findViewById<WebView>(R.id.licenses_content)
        val page = String(Base64.decode(shadowOf(webView).lastLoadData.data, Base64.DEFAULT))
        assertTrue(page, "Apache License, Version 2.0" in page)
    }
}
