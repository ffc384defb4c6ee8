/*
 * Tests DoorStationCallManager through its public calls. changeCallState feeds server events and
 * reports whether each was applied, answerCall and dismissCall act for the user, and currentCall
 * exposes the call. A resource built here counts onCallEnded and holds a warning, while
 * end-of-call analytics reports are collected into a list. Because the same manager serves every
 * test, tearDown abandons any call and clears the analytics sink. The last test adds
 * DoorStationCallViewModel to check the path taken when the microphone permission is denied.
 */
package com.dortedex.lib.doorstation

import android.app.Application
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo
import com.dortedex.lib.doorstation.analytics.DoorstationAnalytics
import com.dortedex.lib.doorstation.analytics.DoorstationAnalyticsManager
import com.dortedex.lib.doorstation.security.DoorUnlockAuthenticationInfo
import com.dortedex.lib.micaudio.sink.AudioSink
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.stream.ConnectionInfo
import com.dortedex.lib.multiview.stream.StreamRequestListener
import com.dortedex.lib.multiview.stream.StreamViewAction
import com.dortedex.lib.multiview.stream.StreamViewConfig
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewStreamType
import com.dortedex.lib.streaming.player.VideoPlayerError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A door-station call as the app drives it: the server's push starts it ringing (and the call
 * service), the user answers, and the call ends; every end is reported to analytics once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DoorStationCallTest {
    /**
     * Read on each use, since Robolectric gives each test its own application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by the analytics sink set in setUp; each entry is one reported call end.
     */
    private val ended = mutableListOf<AnalyticsCallInfo>()
    /**
     * getInstance hands back the same manager across tests, so a call left by one test reaches the
     * next unless tearDown ends it.
     */
    private val manager = DoorStationCallManager.getInstance()

    /** A door station of the app, as the app's AcsDoorStationResource describes one. */
    private class DoorStation(private val id: String) : DoorStationResource {
        // Counts onCallEnded calls; each test expects at most one per call.
        var callEnded = 0
        private var warning: DoorStationCallWarning? = null
        // Only what the manager and view model read is filled in; stream and snapshot requests do
        // nothing.
        override val streamViewResource: StreamViewResource = object : StreamViewResource {
            override val viewItemInfo: ViewItemInfo = object : ViewItemInfo {
                override val id = 7L
                override val name = "Front door"
                override val viewItemType = 0
            }
            override val streamViewConfig = StreamViewConfig(emptySet(), StreamViewStreamType.LIVE)
            override fun getStreamRequest(streamRequestListener: StreamRequestListener) {}
            override fun cancelRequests() {}
            override fun getStreamViewAction(error: VideoPlayerError) = StreamViewAction.DEFAULT
            override fun requestSnapshot(snapshotView: ImageView, snapshotRequestListener: com.dortedex.lib.multiview.stream.SnapshotRequestListener) {}
            override fun capturedSnapshot(lastFrame: Bitmap) {}
        }
        override fun startLoadingResource() {}
        override fun getResourceState(): LiveData<DoorStationResourceState> = MutableLiveData(Loaded)
        // Any use of the audio sink throws and fails the test.
        override fun getAudioSink(): AudioSink = throw UnsupportedOperationException()
        override fun getActionButtons(context: FragmentActivity): ViewGroup? = null
        override fun getId() = id
        override fun getWarning() = warning
        override fun setWarning(doorStationCallWarning: DoorStationCallWarning) {
            warning = doorStationCallWarning
        }
        override fun clearWarnings() {
            warning = null
        }
        override fun unlockDoor(resource: UnlockDoorResource) {}
        override fun getDoorUnlockAuthenticationInfo(): DoorUnlockAuthenticationInfo? = null
        override fun getConnectionInfo(): ConnectionInfo? = null
        override fun onCallEnded() {
            callEnded++
        }
    }

    @Before
    fun setUp() {
        // The app's start has asked for the local notification service; only the call's service counts here.
        shadowOf(app).clearStartedServices()
        // Captures every end report in order, for the checks on reason and success.
        DoorstationAnalyticsManager.setDoorstationAnalytics(object : DoorstationAnalytics {
            override fun logEndCall(info: AnalyticsCallInfo) {
                ended.add(info)
            }
        })
    }

    @After
    fun tearDown() {
        // Ends any leftover call, so the next test's INITIATED_BY_REMOTE is not refused as an
        // interruption.
        manager.abandonCall()
        DoorstationAnalyticsManager.setDoorstationAnalytics(null)
    }

    @Test
    fun callRingsIsAnsweredAndEnds() {
        val door = DoorStation("door-1")
        val states = mutableListOf<DoorStationCall.CallState>()

        // true means the event was applied: a ringing call now exists and the notification service
        // was asked to start.
        assertTrue(manager.changeCallState(app, door, DoorStationCallEvent.INITIATED_BY_REMOTE))
        val call = manager.currentCall!!
        // Added after the call is already ringing, so RINGING is not among the recorded states.
        call.addListener { states.add(it) }
        assertEquals(DoorStationCall.CallState.RINGING, call.state)
        assertEquals(DoorStationNotificationService::class.java.name,
            shadowOf(app).nextStartedService.component!!.className)

        manager.answerCall()
        assertEquals(DoorStationCall.CallState.ONGOING, call.state)

        manager.dismissCall()
        assertEquals(listOf(DoorStationCall.CallState.ONGOING, DoorStationCall.CallState.ENDED), states)
        assertEquals(1, door.callEnded)
        assertEquals(1, ended.size)
        assertEquals("user_ended_call", ended[0].callEndReason)
        assertTrue(ended[0].isCallSuccess)
        // The stop request for the same service shows that ending the call released it.
        assertEquals(DoorStationNotificationService::class.java.name,
            shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun anotherDoorStationCannotInterruptARingingCall() {
        val first = DoorStation("door-1")
        manager.changeCallState(app, first, DoorStationCallEvent.INITIATED_BY_REMOTE)
        val call = manager.currentCall

        // A different id is refused both for a new ring and for an answer elsewhere; the first
        // call is left untouched and nothing is reported.
        assertFalse(manager.changeCallState(app, DoorStation("door-2"), DoorStationCallEvent.INITIATED_BY_REMOTE))
        assertFalse(manager.changeCallState(app, DoorStation("door-2"), DoorStationCallEvent.ACCEPTED_BY_REMOTE))

        assertSame(call, manager.currentCall)
        assertEquals(DoorStationCall.CallState.RINGING, call!!.state)
        assertTrue(ended.isEmpty())
    }

    @Test
    fun callAnsweredOnAnotherDeviceEndsHereOnce() {
        val door = DoorStation("door-1")
        manager.changeCallState(app, door, DoorStationCallEvent.INITIATED_BY_REMOTE)

        // An accept elsewhere from the same door id is applied here as an end. The later
        // TERMINATED then has nothing to act on and returns false, so only one end is reported.
        assertTrue(manager.changeCallState(app, DoorStation("door-1"), DoorStationCallEvent.ACCEPTED_BY_REMOTE))
        assertFalse(manager.changeCallState(app, DoorStation("door-1"), DoorStationCallEvent.TERMINATED))

        assertEquals(DoorStationCall.CallState.ENDED, manager.currentCall!!.state)
        assertEquals(listOf("answered_by_other_device"), ended.map { it.callEndReason })
        // A new call may ring once the earlier one is over.
        assertTrue(manager.changeCallState(app, door, DoorStationCallEvent.INITIATED_BY_REMOTE))
    }

    @Test
    fun answeringWithoutTheMicrophoneAsksForItAndGoesOnWithAWarning() {
        val door = DoorStation("door-1")
        manager.changeCallState(app, door, DoorStationCallEvent.INITIATED_BY_REMOTE)
        val call = manager.currentCall!!
        val viewModel = DoorStationCallViewModel(app.resources, call) {}
        var asked = 0
        // Counts how often the view model asks for the microphone permission.
        viewModel.requestMicPermissionData.observeForever { asked++ }

        // With RECORD_AUDIO denied, pressing accept only asks for the permission and leaves the
        // call ringing.
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO)
        viewModel.onAcceptCallClicked(android.view.View(app))
        assertEquals(1, asked)
        assertEquals(DoorStationCall.CallState.RINGING, call.state)

        // The user said no: the call is answered, with the warning shown.
        viewModel.acceptCall(app)
        assertEquals(DoorStationCall.CallState.ONGOING, call.state)
        assertTrue(viewModel.isWarningVisible)
        assertEquals(DoorStationCallWarningType.NO_MIC_PERMISSION, door.getWarning()!!.type)
        // The status shows the ongoing string even while the warning is visible.
        assertEquals(app.getString(R.string.door_station_status_ongoing), viewModel.statusText)
        viewModel.cleanup()
    }
}
