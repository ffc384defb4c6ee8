package com.dortedex.acs.notifications.doorstation

import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dortedex.acs.actionbutton.ActionButtonsContainerView
import com.dortedex.acs.actionbutton.ActionButtonsContainerViewModel
import com.dortedex.acs.analytics.events.AnalyticsActionButtons
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.MediaProfile
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.micaudio.AcsAudioTransmitClient
import com.dortedex.acs.onscreenbuttons.OnScreenButtonsParentView
import com.dortedex.acs.video.StreamRequestModel
import com.dortedex.lib.doorstation.DoorStationCallWarning
import com.dortedex.lib.doorstation.DoorStationResource
import com.dortedex.lib.doorstation.DoorStationResourceState
import com.dortedex.lib.doorstation.Loaded
import com.dortedex.lib.doorstation.Loading
import com.dortedex.lib.doorstation.UnlockDoorResource
import com.dortedex.lib.doorstation.security.DoorUnlockAuthenticationInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.micaudio.sink.AudioSink
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.stream.ConnectionInfo
import com.dortedex.lib.multiview.stream.StreamRequestListener
import com.dortedex.lib.multiview.stream.StreamRequestStatus
import com.dortedex.lib.multiview.stream.StreamViewAction
import com.dortedex.lib.multiview.stream.StreamViewConfig
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewStreamType
import com.dortedex.lib.remoteaccess.RemoteAccessManager
import com.dortedex.lib.streaming.player.VideoPlayerError

/**
 *  Class representing what the door station library needs to know about a call.
 *  Exposes a state observable by the library to know if the resource is being loaded
 *  or already has been loaded.
 * @property system SystemInfo system the door station resource belongs to.
 * @property camera Camera the door station resource belongs to.
 * @property callId Call identifier.
 * @property warning DoorStationCallWarning Warning if any to be shown in call screen.
 */
class AcsDoorStationResource(val system: SystemInfo, private val camera: Camera,
                             private var warning: DoorStationCallWarning?,
                             private val callId: String?) : DoorStationResource {
    /**
     * Starts as Loading, so observers see Loading until startLoadingResource() runs.
     */
    private val mutableResourceState = MutableLiveData<DoorStationResourceState>(Loading)

    /**
     * Starts loading the call resource that will be displayed during call in the call screen.
     * Updates its observable to reflect the status when done.
     */
    override fun startLoadingResource() {
        // There is no asynchronous work here, so observers see Loaded right away.
        // MutableLiveData.value must be set on the main thread.
        mutableResourceState.value = Loaded
    }

    /**
     * Get the stream view resource for the call.
     */
    override val streamViewResource: StreamViewResource = DoorStationStreamViewItemResource(system)

    /**
     * Get the audio sink used to transmit audio to the door station during the call.
     */
    override fun getAudioSink(): AudioSink = AcsAudioTransmitClient(camera, system)

    /**
     * @param context FragmentActivity associated with the host view, used both as context
     * and as lifecycle owner for the action buttons.
     * @return Viewgroup action buttons view containing all the action buttons for the call.
     */
    override fun getActionButtons(context: FragmentActivity): ViewGroup {
        // The activity is passed twice to the view and twice to the view model: once as context
        // and once as lifecycle owner.
        return ActionButtonsContainerView(context, context, ActionButtonsContainerViewModel(
                camera,
                system,
                context,
                context,
                AnalyticsActionButtons(OnScreenButtonsParentView.DOOR_STATION)))
    }

    /**
     * Gets the call identifier passed by the host, or the view item id if there is none.
     * @return String The call identifier.
     */
    override fun getId(): String = callId ?: streamViewResource.viewItemInfo.id.toString()

    /**
     * Get the warning to be shown in the call screen, if any.
     */
    override fun getWarning(): DoorStationCallWarning? = warning

    /**
     * Only one warning is held, so this replaces any earlier one.
     */
    override fun setWarning(doorStationCallWarning: DoorStationCallWarning) {
        warning = doorStationCallWarning
    }

    override fun unlockDoor(resource: UnlockDoorResource) {
    }

    /**
     * Get data needed for PIN authentication when unlocking the door.
     * @return DoorUnlockAuthenticationInfo null if no lock screen PIN code is set.
     */
    override fun getDoorUnlockAuthenticationInfo(): DoorUnlockAuthenticationInfo? {
        val pinCode = AccountPrefsHelper.getInstance().doorStationLockScreenPinCode
        // An empty stored PIN means no PIN authentication, so null is returned rather than info
        // with an empty code.
        return if (pinCode.isNotEmpty()) {
            DoorUnlockAuthenticationInfo(pinCode, ALLOWED_AUTHENTICATION_ATTEMPTS)
        } else {
            null
        }
    }

    /**
     * Clear call warnings, e.g used in call screen after they were displayed.
     */
    override fun clearWarnings() {
        warning = null
    }

    /**
     * Get the resource state of the call.
     */
    override fun getResourceState(): LiveData<DoorStationResourceState> {
        return mutableResourceState
    }

    /**
     * Called when the call ends.
     */
    override fun onCallEnded() {
        // Clears the per-system lists so hole-punching and data channel reuse apply to every
        // system again once the call is over.
        AxisLog.d("Re-enabling hole-punching for all systems")
        RemoteAccessManager.clearOptimizeConnectionSetupTimeList()
        AxisLog.d("Enabling data channel reuse for all systems again")
        RemoteAccessManager.clearDataChannelReuseList()
    }

    /**
     * @return ConnectionInfo always null, no connection info is provided.
     */
    override fun getConnectionInfo(): ConnectionInfo? = null

    /**
     * The system constructor parameter is only used to build streamRequestModel. Later uses of
     * system inside this class refer to the outer property.
     */
    private inner class DoorStationStreamViewItemResource(system: SystemInfo) : StreamViewResource {

        private val streamRequestModel: StreamRequestModel = StreamRequestModel(system)

        /**
         * Stream view item configuration to describe basic details about the resource.
         */
        override val streamViewConfig: StreamViewConfig
            get() {
                // Builds a new config on every read: no actions and live streaming only.
                return StreamViewConfig(emptySet(), StreamViewStreamType.LIVE)
            }

        /**
         * View item
         */
        override val viewItemInfo: ViewItemInfo
            get() = camera

        /**
         * Builds a live stream request from the low quality profile, or reports
         * UNSUPPORTED_QUALITY when no usable profile exists.
         */
        override fun getStreamRequest(streamRequestListener: StreamRequestListener) {
            val qualityProfile = camera.getQualityProfile(QualityLevel.LOW)
            // Only the LOW profile is tried, with no fallback to other levels. A missing profile
            // or an encoding the system cannot handle ends in UNSUPPORTED_QUALITY.
            if (qualityProfile == null || !camera.isVideoEncodingSupported(qualityProfile.videoEncoding, system)) {
                streamRequestListener.onStreamRequestError(StreamRequestStatus.UNSUPPORTED_QUALITY)
            } else {
                streamRequestListener.onStreamRequestSuccess(
                        streamRequestModel.getLiveMkvRequest(camera, qualityProfile.qualityLevel,
                                showVideoControls = true, loopRecording = true))
            }
        }

        /**
         * Nothing to cancel for this resource.
         */
        override fun cancelRequests() {
        }

        /**
         * On video player errors, decides what to do to recover; always the default action.
         */
        override fun getStreamViewAction(error: VideoPlayerError): StreamViewAction {
            return StreamViewAction.DEFAULT
        }

        /**
         * Returns the first media profile whose level is the identical instance. Returns null when
         * nothing matches, including when the list is empty.
         */
        private fun Camera.getQualityProfile(qualityLevel: QualityLevel): MediaProfile? {
            for (qualityProfile in mediaProfiles) {
                if (qualityProfile.qualityLevel === qualityLevel) {
                    return qualityProfile
                }
            }
            return null
        }
    }

    companion object {
        /**
         * Number of PIN entries allowed per unlock authentication.
         */
        private const val ALLOWED_AUTHENTICATION_ATTEMPTS = 3
    }
}
