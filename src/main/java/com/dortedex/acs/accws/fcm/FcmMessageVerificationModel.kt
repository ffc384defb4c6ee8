/*
 * Looks up and checks the stored system and camera that an incoming push message refers to, and
 * builds a warning when a door station call cannot use two-way audio. Door station messages go
 * through getSystem and then getCamera, which needs the returned system for its database id.
 * Server messages use verifyServerMessageConditions, which does both lookups in one call. Problems
 * surface as specific exceptions rather than null results, so callers must catch them to drop the
 * message. Each lookup opens its own SystemDatabaseReader over the given ContentResolver, and the
 * class holds no state beyond the context and resolver.
 */
package com.dortedex.acs.accws.fcm

import android.content.ContentResolver
import android.content.Context
import com.dortedex.acs.R
import com.dortedex.acs.accws.exceptions.NoCameraFoundException
import com.dortedex.acs.accws.exceptions.NoRemoteAccessException
import com.dortedex.acs.accws.exceptions.NoSpeakPrivilegeException
import com.dortedex.acs.accws.exceptions.NoSystemFoundException
import com.dortedex.acs.accws.exceptions.SystemNotLoggedInException
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.MediaProfile
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.CameraDatabaseHelper
import com.dortedex.acs.database.SystemDatabaseReader
import com.dortedex.acs.doorstation.DoorStationNotificationMessage
import com.dortedex.acs.helpers.MicPermissionHelper
import com.dortedex.acs.servernotifications.ServerNotificationMessage
import com.dortedex.lib.doorstation.DoorStationCallWarning
import com.dortedex.lib.doorstation.DoorStationCallWarningType
import com.dortedex.lib.log.AxisLog

class FcmMessageVerificationModel(val context: Context, val contentResolver: ContentResolver) {

    /**
     * Finds the system by the message's sender id as a remote id; the credentials check runs
     * first, so a system with neither credentials nor remote access reports
     * SystemNotLoggedInException.
     */
    fun getSystem(doorStationMessage: DoorStationNotificationMessage): SystemInfo {
        val senderId = doorStationMessage.senderId
        val reader = SystemDatabaseReader(contentResolver)
        val system = reader.getRemoteSystem(senderId)
                ?: throw NoSystemFoundException("Unable to find system with remote id: $senderId")
        if (!system.hasCredentials()) {
            throw SystemNotLoggedInException("System is not logged in")
        } else if (!system.hasRemoteAccess()) {
            throw NoRemoteAccessException("No remote access")
        }
        return system
    }

    /**
     * Needs the system from getSystem so camera rows resolve against its database id; a camera
     * found but lacking speak privilege is rejected here instead of producing a call warning.
     */
    fun getCamera(doorStationMessage: DoorStationNotificationMessage, system: SystemInfo): Camera {
        val camera = cameraWithLandscapeAspectRatio(doorStationMessage, system)
                ?: throw NoCameraFoundException("Unable to find camera")

        if (!camera.hasSpeakPrivilege) {
            throw NoSpeakPrivilegeException("User does not have speak privilege")
        }
        return camera
    }

    /**
     * Looks up the system by local server id, not remote id, and returns a camera that may be null
     * when the id matches no row.
     */
    fun verifyServerMessageConditions(serverMessage: ServerNotificationMessage): Pair<SystemInfo, Camera?> {
        val reader = SystemDatabaseReader(contentResolver)
        val system = reader.get(serverMessage.serverId)
                ?: throw NoSystemFoundException("Unable to find system")
        // The camera lookup runs before the login and remote access checks, so it happens even
        // when those checks then throw.
        val camera = CameraDatabaseHelper.getCamera(system.databaseId, serverMessage.cameraId, contentResolver)
        if (!system.hasCredentials()) {
            throw SystemNotLoggedInException("System is not logged in")
        } else if (!system.hasRemoteAccess()) {
            throw NoRemoteAccessException("No remote access")
        }
        return Pair(system, camera)
    }

    /**
     * Returns null when both audio checks pass; otherwise the pair holds the warning type and its
     * message text.
     */
    fun createCallWarning(camera: Camera): DoorStationCallWarning? {
        // Speak privilege is tested before the microphone permission, so a camera failing both
        // yields only the NO_AUDIO_TRANSMIT_PERMISSION warning.
        val pair = if (!camera.hasSpeakPrivilege) {
            AxisLog.d("Setting call warning - no audio transmit permission")
            Pair<DoorStationCallWarningType, String>(DoorStationCallWarningType.NO_AUDIO_TRANSMIT_PERMISSION,
                    context.getString(R.string.door_station_warning_no_audio_transmit_permission))
        } else if (!MicPermissionHelper.hasRecordAudioPermission(context)) {
            AxisLog.d("Setting call warning - no mic permission")
            Pair<DoorStationCallWarningType, String>(DoorStationCallWarningType.NO_MIC_PERMISSION,
                    context.getString(R.string.door_station_warning_no_mic_permission))
        } else {
            null
        }

        // Adds the shared title to whichever pair was chosen; a null pair stays null.
        return pair?.let {
            DoorStationCallWarning(it.first, context.getString(R.string.door_station_warning_title), it.second)
        }
    }

    // Prefers a camera whose medium profile is wider than high, otherwise falls back to the first camera.
    private fun cameraWithLandscapeAspectRatio(doorStationMessage: DoorStationNotificationMessage, system: SystemInfo): Camera? {
        // Cameras are tried in message order, and the first landscape match wins, e.g. ids [a, b]
        // with medium profiles 1080x1920 and 1920x1080 return b.
        for (camId in doorStationMessage.cameras) {
            val camera = CameraDatabaseHelper.getCamera(system.databaseId, camId, contentResolver)
            qualityMediumProfile(camera)?.let {
                // Strictly wider only, so a square 1080x1080 profile does not count as landscape.
                if (it.resolution.width > it.resolution.height) {
                    return camera
                }
            }
        }
        // With no camera ids in the message, indexing [0] throws instead of returning null.
        return CameraDatabaseHelper.getCamera(system.databaseId, doorStationMessage.cameras[0], contentResolver)
    }

    /**
     * Returns the camera's first MEDIUM profile, or null when the camera, its profile list or a
     * MEDIUM entry is missing.
     */
    private fun qualityMediumProfile(camera: Camera?): MediaProfile? {
        camera?.mediaProfiles?.forEach {
            // Enum entries are single instances, so identity comparison matches equality here.
            if (it.qualityLevel === QualityLevel.MEDIUM) {
                return it
            }
        }
        return null
    }
}
