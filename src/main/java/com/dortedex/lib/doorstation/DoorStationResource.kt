package com.dortedex.lib.doorstation

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.dortedex.lib.doorstation.security.DoorUnlockAuthenticationInfo
import com.dortedex.lib.micaudio.sink.AudioSink
import com.dortedex.lib.multiview.stream.ConnectionInfo
import com.dortedex.lib.multiview.stream.StreamViewResource

/**
 * What the door-station library needs from the app about one call: the door station's stream,
 * where the user's voice goes, the action buttons, door unlocking and warnings.
 */
interface DoorStationResource {
    val streamViewResource: StreamViewResource

    fun startLoadingResource()

    fun getResourceState(): LiveData<DoorStationResourceState>

    fun getAudioSink(): AudioSink

    /** The action buttons shown during the call, or null when there are none. */
    fun getActionButtons(context: FragmentActivity): ViewGroup?

    fun getId(): String

    fun getWarning(): DoorStationCallWarning?

    fun setWarning(doorStationCallWarning: DoorStationCallWarning)

    fun clearWarnings()

    fun unlockDoor(resource: UnlockDoorResource)

    /** What a PIN unlock needs, or null when no PIN is asked for. */
    fun getDoorUnlockAuthenticationInfo(): DoorUnlockAuthenticationInfo?

    fun getConnectionInfo(): ConnectionInfo?

    fun onCallEnded()
}
