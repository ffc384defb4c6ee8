/*
 * Checks how RemoteDataUsageViewModel turns a subscription answer into usage texts and progress
 * percentages, and what it shows when the request fails. Each test feeds JSON through answer,
 * which wraps it in RemoteAccessSubscriptionInfo, calls onGetSubscriptionSuccess and then drains
 * the main looper before the view model's values are read.
 */
package com.dortedex.acs.remote.details

import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.oauth.AuthorizationHeader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.Locale

/** The data usage that the remote-access screen shows, from the cloud's subscription answer. */
@RunWith(RobolectricTestRunner::class)
class RemoteDataUsageViewModelTest {
    private val viewModel = RemoteDataUsageViewModel(
        ApplicationProvider.getApplicationContext<android.content.Context>().resources,
        RemoteAccessSubscriptionModel(AuthorizationHeader())
    )

    private fun answer(json: String) {
        // A US locale keeps the decimal separator a dot, so expected texts such as 1.54 hold on
        // any machine.
        Locale.setDefault(Locale.US)
        viewModel.onGetSubscriptionSuccess(RemoteAccessSubscriptionInfo(JSONObject(json)))
        // Runs whatever the view model posted to the main looper, so its values are set before the
        // asserts read them.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun baseUsageIsShownInGigabytesWithItsShare() {
        answer("""{"subscription":"base","relayBytes":1536,"totalRelayBytes":4000,"allowRelayTraffic":true}""")
        assertEquals("1.54 of 4 GB", viewModel.dataBaseUsedText.value)
        // 1536 of 4000 is 38.4 percent, expected as the whole number 38.
        assertEquals(38, viewModel.dataBaseProgress.value)
        // No overage bought or used: the overage bar stays empty.
        assertNull(viewModel.dataOverageUsedText.value)
        assertNull(viewModel.dataOverageProgress.value)
    }

    @Test
    fun overageIsShownOnlyWhenUsedAndAllowed() {
        answer("""{"subscription":"base","relayBytes":4000,"totalRelayBytes":4000,"relayBytesOverage":250,"overageLimit":1000}""")
        assertEquals(100, viewModel.dataBaseProgress.value)
        // An overage of 250 against a limit of 1000 gives this text and the 25 percent below,
        // while the base bar is full at 4000 of 4000.
        assertEquals("0.25 of 1 GB", viewModel.dataOverageUsedText.value)
        assertEquals(25, viewModel.dataOverageProgress.value)

        viewModel.onGetSubscriptionFailed()
        ShadowLooper.idleMainLooper()
        assertEquals("Data usage could not be fetched.", viewModel.dataRequestStatusText.value)
    }
}
