package com.dortedex.acs.video

import android.Manifest
import android.app.Application
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.R
import com.dortedex.acs.notifications.doorstation.AcsDoorStationResource
import com.dortedex.acs.notifications.doorstation.DoorStationCallActivity
import com.dortedex.lib.doorstation.DoorStationCall
import com.dortedex.lib.doorstation.DoorStationCallEvent
import com.dortedex.lib.doorstation.DoorStationCallManager
import com.dortedex.lib.doorstation.DoorStationNotificationService
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/**
 * The door-station call: a ringing call brings up the call screen (the activity answering the
 * call-screen action), the user answers, opens the door with the door station's action button
 * (sent to the server) and hangs up, after which the screen closes.
 */
@RunWith(RobolectricTestRunner::class)
class DoorStationCallTest {

    @Test
    fun callRingsIsAnsweredUnlocksAndEnds() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A phone without biometrics and without a lock-screen PIN for the door: no prompt before the actions.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        // The app's start has asked for the local notification service; only the call's service counts here.
        shadowOf(app).clearStartedServices()
        PinnedHttpsServer().use { https ->
            https.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                    "/Acs/Api/ActionButtonFacade/GetActionButtons" -> MockResponse().setBody(
                        """{"ActionButtons":{"cam-door":[{"Id":{"Id":"btn-door"},"IsToggleButton":false,
                           "Label":"Open door","UntoggleLabel":null,"ButtonState":1}]}}""")
                    "/Acs/Api/ActionButtonFacade/SetActionButton" -> MockResponse().setBody("""{"IsButtonSet":true}""")
                    else -> MockResponse().setBody("{}")
                }
            }
            val camera = PinnedHttpsServer.camera("cam-door")
            val manager = DoorStationCallManager.getInstance()

            // Ring: the call rings and the call screen is asked for.
            assertTrue(manager.changeCallState(app, AcsDoorStationResource(https.system(), camera, null, null),
                DoorStationCallEvent.INITIATED_BY_REMOTE))
            val call = manager.currentCall!!
            assertEquals(DoorStationCall.CallState.RINGING, call.state)
            val service = shadowOf(app).nextStartedService
            assertEquals(DoorStationNotificationService::class.java.name, service.component!!.className)
            val showCall = Intent(DoorStationNotificationService.ACTION_SHOW_CALL).setPackage(app.packageName)
            assertEquals(DoorStationCallActivity::class.java.name,
                app.packageManager.resolveActivity(showCall, 0)!!.activityInfo.name)

            val controller = Robolectric.buildActivity(DoorStationCallActivity::class.java, showCall).setup()
            try {
                val activity = controller.get()
                assertTrue(activity.getCall() === call)
                val root = activity.window.decorView

                // Answer.
                clickWhenShown(root, activity.getString(R.string.door_station_accept))
                assertEquals(DoorStationCall.CallState.ONGOING, call.state)

                // Unlock with the door station's action button, shown under "Actions".
                clickWhenShown(root, activity.getString(R.string.door_station_action_buttons))
                clickWhenShown(root, "Open door")
                val set = generateSequence { https.server.takeRequest(2, TimeUnit.SECONDS) }
                    .first { it.path == "/Acs/Api/ActionButtonFacade/SetActionButton" }
                assertTrue(set.body.readUtf8().contains("btn-door"))

                // End: hanging up ends the call and the screen closes.
                manager.dismissCall()
                assertEquals(DoorStationCall.CallState.ENDED, call.state)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
                assertTrue(activity.isFinishing)
            } finally {
                // A call left open would keep talking to the server during the next tests.
                manager.abandonCall()
                controller.pause().stop().destroy()
            }
        }
    }

    /** Taps the button with the text once it is on screen and clickable (after its animation). */
    private fun clickWhenShown(root: View, text: String) {
        awaitView(root) { it is Button && it.text == text && it.isShown && it.isClickable }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitView(root: View, match: (View) -> Boolean): View {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            find(root, match)?.let { return it }
            Thread.sleep(20)
        }
        return assertNotNull("view not shown", find(root, match)).let { find(root, match)!! }
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        }
        return null
    }
}
