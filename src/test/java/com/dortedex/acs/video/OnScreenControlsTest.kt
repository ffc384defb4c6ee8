package com.dortedex.acs.video

import android.os.Looper
import com.dortedex.acs.analytics.events.AnalyticsActionButtons
import com.dortedex.acs.data.ActionButton
import com.dortedex.acs.data.OSCFeature
import com.dortedex.acs.onscreenbuttons.OnScreenButton
import com.dortedex.acs.onscreenbuttons.OnScreenButtonsModel
import com.dortedex.acs.onscreenbuttons.OnScreenButtonsParentView
import com.dortedex.acs.onscreenbuttons.onscrenviewmodels.OnScreenActionViewModel
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The live view's on-screen controls: the camera's features and action buttons are listed from
 * the server, and pressing the light button sets it on the server and shows its new label.
 */
@RunWith(RobolectricTestRunner::class)
class OnScreenControlsTest {

    @Test
    fun listsTheCamerasControlsAndTogglesAnActionButton() {
        PinnedHttpsServer().use { https ->
            https.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                    "/Acs/Api/OnScreenControlsFacade/GetOnScreenControls" -> MockResponse().setBody(
                        """{"OnScreenControls":[{"CameraId":{"Id":"cam-entrance"},"Controls":{"Name":"root","NiceName":"Root",
                           "FeatureGroups":[],"Features":[{"Users":[],"Name":"wiper","NiceName":"Wiper","Info":"","RequestType":"GET",
                           "RequestPayload":"","RequestUrl":"","JsonTemplate":"","Response":false,"Parameters":[]}]}}]}""")
                    "/Acs/Api/ActionButtonFacade/GetActionButtons" -> MockResponse().setBody(
                        """{"ActionButtons":{"cam-entrance":[{"Id":{"Id":"btn-light"},"IsToggleButton":true,
                           "Label":"Light on","UntoggleLabel":"Light off","ButtonState":1}]}}""")
                    "/Acs/Api/ActionButtonFacade/SetActionButton" -> MockResponse().setBody("""{"IsButtonSet":true}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
            val analytics = AnalyticsActionButtons(OnScreenButtonsParentView.LIVE_VIEW)
            val model = OnScreenButtonsModel(PinnedHttpsServer.camera(), https.system(), analytics)
            var buttons: List<OnScreenButton>? = null
            model.onScreenButtonList.observeForever { buttons = it }

            model.fetch()
            await { buttons != null }
            assertEquals(listOf("wiper", "btn-light"), buttons!!.map { it.id })
            assertTrue(buttons!![0] is OSCFeature)

            val light = buttons!![1] as ActionButton
            val viewModel = OnScreenActionViewModel(model, light, analytics)
            val labelBefore = light.currentLabel
            viewModel.performAction()
            await { light.buttonIsToggled() }
            val set = generateSequence { https.server.takeRequest(1, TimeUnit.SECONDS) }
                .first { it.path == "/Acs/Api/ActionButtonFacade/SetActionButton" }
            val body = set.body.readUtf8()
            assertTrue(body, body.contains("btn-light") && body.contains("\"buttonState\":0"))
            await { viewModel.onScreenButtonLabel.value == light.currentLabel && light.currentLabel != labelBefore }
        }
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }
}
