/*
 * Builds Matroska stream URLs. Live URLs are delegated to the shared builder with the Matroska
 * container segment, defaulting to no audio and MEDIUM quality. Playback URLs are assembled here
 * from the system's scheme, credentials, address and port, followed by a playback path with
 * camera, quality, start and an optional end.
 */
package com.dortedex.acs.acsapi

import android.net.Uri
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.data.Version

object MkvUrlBuilder: UrlBuilder() {
    private const val MATROSKA = "Matroska/"
    val REQUIRED_API_VERSION = Version(1, 4)
    const val START_OF_EVENT_PADDING = 1000

    fun getLiveUrl(system: SystemInfo, cameraId: String, useAudio: Boolean = false,
                   qualityLevel: QualityLevel = QualityLevel.MEDIUM): String {
        return createLiveUrl(system, cameraId, useAudio, qualityLevel, MATROSKA)
    }

    fun getPlaybackUrl(system: SystemInfo, camera: Camera, quality: PlaybackQuality,
                       startTime: Long, endTime: Long?): String {
        // Username and password are passed through Uri.encode so that reserved characters such as
        // '@' or ':' in them cannot break the host part of the URL.
        return system.scheme + Uri.encode(system.username) + ":" + Uri.encode(system.password) + "@" + system.address + ":" +
                system.port + "/" + getPlaybackPath(camera.shortCameraId, quality, startTime, endTime)
    }

    private fun getPlaybackPath(cameraId: String, quality: PlaybackQuality, startTime: Long, endTime: Long?): String {
        val formattedStartTime = formatTimeToAcsServer(startTime)
        // The camera's short id is used as the camera parameter, and the quality value is written
        // in its string form.
        var path = "Acs/Streaming/Video/Playback/$MATROSKA?" +
                "camera=$cameraId&quality=$quality&start=$formattedStartTime"
        if (endTime != null) {
            path += "&end=${formatTimeToAcsServer(endTime)}"
        }
        return path
    }
}
