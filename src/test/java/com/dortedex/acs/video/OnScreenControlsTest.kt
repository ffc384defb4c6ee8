/*
 * Drives the live view's on-screen panel in Robolectric against the pinned HTTPS mock server,
 * whose dispatcher answers by request path. Each test first installs its own dispatcher. Then
 * withOnScreenPanel opens live, taps the toolbar item that shows the panel, hands an AppDriver to
 * the test body, and tears the activity down whatever the outcome. Results reach the UI off the
 * test thread, so checks poll through await, which moves the main looper's clock on in small
 * steps. What the app sent is read back from the server with takeRequest.
 */
package com.dortedex.acs.video

import android.os.Looper
import com.dortedex.acs.R
import com.dortedex.acs.run.AppDriver
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The live view's on-screen controls: the panel lists the camera's features, groups and action
 * buttons from the server, each row shown; pressing the light button sets it on the server and
 * shows its new label, and a group opens with its own controls.
 */
@RunWith(RobolectricTestRunner::class)
class OnScreenControlsTest {

    /**
     * The camera's root holds one feature (Wiper) and one group (Infrared, which holds IR on). It
     * also has one toggle button in state 1 labelled Light on.
     */
    @Test
    fun panelShowsTheCamerasControlsTogglesAnActionButtonAndOpensAGroup() {
        PinnedHttpsServer().use { https ->
            https.server.dispatcher = object : Dispatcher() {
                // Any path not listed gets 404, so an unexpected call fails to load rather than
                // being answered.
                override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                    "/Acs/Api/OnScreenControlsFacade/GetOnScreenControls" -> MockResponse().setBody(
                        """{"OnScreenControls":[{"CameraId":{"Id":"cam-entrance"},"Controls":{"Name":"root","NiceName":"Root",
                           "FeatureGroups":[{"Name":"ir","NiceName":"Infrared","FeatureGroups":[],"Features":[{"Name":"ir-on",
                           "NiceName":"IR on","RequestType":"GET","Parameters":[]}]}],"Features":[{"Users":[],"Name":"wiper",
                           "NiceName":"Wiper","Info":"","RequestType":"GET","RequestPayload":"","RequestUrl":"","JsonTemplate":"",
                           "Response":false,"Parameters":[]}]}}]}""")
                    "/Acs/Api/ActionButtonFacade/GetActionButtons" -> MockResponse().setBody(
                        """{"ActionButtons":{"cam-entrance":[{"Id":{"Id":"btn-light"},"IsToggleButton":true,
                           "Label":"Light on","UntoggleLabel":"Light off","ButtonState":1}]}}""")
                    "/Acs/Api/ActionButtonFacade/SetActionButton" -> MockResponse().setBody("""{"IsButtonSet":true}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
            // All three names are looked up only after the panel is open, so none of them may come
            // from elsewhere on screen.
            withOnScreenPanel(https) { driver ->
                // Every row lies in the panel: a row drawn outside it is not found.
                for (control in listOf("Wiper", "Infrared", "Light on")) assertNotNull(driver.texts().toString(), driver.find(control))

                driver.step("tap:Light on")
                // takeRequest gives null after a second with nothing queued, which ends the
                // sequence, so first throws if the set call never comes; earlier requests such as
                // the panel's loads are skipped.
                val set = generateSequence { https.server.takeRequest(1, TimeUnit.SECONDS) }
                    .first { it.path == "/Acs/Api/ActionButtonFacade/SetActionButton" }
                val body = set.body.readUtf8()
                // The button was in state 1, so a press must send state 0 for btn-light; the body
                // is matched as text, so the field's casing matters.
                assertTrue(body, body.contains("btn-light") && body.contains("\"buttonState\":0"))
                // The label changes only after the press is handled off the main thread, so it is
                // polled for rather than asserted at once.
                await { driver.find("Light off") != null }

                driver.step("tap:Infrared")
                // Opening the group replaces the root's rows: the group's own feature appears and
                // the root's Wiper is gone.
                assertTrue(driver.texts().toString(), driver.find("IR on") != null && driver.find("Wiper") == null)
            }
        }
    }

    /**
     * Every path not listed answers 500, so each TriggerOnScreenControl call fails on the server.
     */
    @Test
    fun aFeaturePressThatFailsLeavesLaterPressesSent() {
        PinnedHttpsServer().use { https ->
            https.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                    "/Acs/Api/OnScreenControlsFacade/GetOnScreenControls" -> MockResponse().setBody(
                        """{"OnScreenControls":[{"CameraId":{"Id":"cam-entrance"},"Controls":{"Name":"root","NiceName":"Root",
                           "FeatureGroups":[],"Features":[{"Users":[],"Name":"wiper","NiceName":"Wiper","Info":"","RequestType":"GET",
                           "RequestPayload":"","RequestUrl":"","JsonTemplate":"","Response":false,"Parameters":[]}]}}]}""")
                    "/Acs/Api/ActionButtonFacade/GetActionButtons" -> MockResponse().setBody("""{"ActionButtons":{}}""")
                    else -> MockResponse().setResponseCode(500)
                }
            }
            withOnScreenPanel(https) { driver ->
                // The first press fails on the server; the second must still reach it.
                for (press in 1..2) {
                    // A press is made only on an enabled row, so the second round's wait also
                    // shows the failed first press left Wiper usable.
                    await { driver.find("Wiper")?.isEnabled == true }
                    driver.step("tap:Wiper")
                    // firstOrNull turns the end of the sequence (two seconds with no request) into
                    // null, which fails with the press number.
                    assertNotNull("press $press not sent", generateSequence { https.server.takeRequest(2, TimeUnit.SECONDS) }
                        .firstOrNull { it.path == "/Acs/Api/OnScreenControlsFacade/TriggerOnScreenControl" })
                }
            }
        }
    }

    /** Opens live with the camera's on-screen panel shown, runs [block] on it and closes live. */
    private fun withOnScreenPanel(https: PinnedHttpsServer, block: (AppDriver) -> Unit) {
        // Stores the system and its user and starts live for the default camera.
        val controller = https.openLive()
        try {
            val toolbar = controller.get().findViewById<DynamicToolbar>(R.id.bottom_toolbar)
            val show = toolbar.menu.findItem(R.id.video_show_on_screen_view_button)
            // The show item starts hidden, so it is invoked through the menu only once it turns
            // visible.
            await { show.isVisible }
            toolbar.menu.performIdentifierAction(R.id.video_show_on_screen_view_button, 0)
            val driver = AppDriver(null)
            // Half a second for the panel to lay out and load before the block looks for rows.
            driver.settle(Duration.ofMillis(500))
            block(driver)
        } finally {
            // Runs even when the block fails, so the activity is gone before use closes the
            // server.
            controller.pause().stop().destroy()
        }
    }

    /**
     * Polls for up to ten seconds. Each round idles the main looper for 20 ms of its clock and
     * sleeps 10 ms of real time so background threads can post results; the final assertion fails
     * the test on timeout.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }
}
