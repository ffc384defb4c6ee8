/*
 * Builds MP4 live stream URLs by delegating to the shared builder with the MP4 container segment.
 * Unlike the Matroska builder, callers must pass audio and quality explicitly.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.data.Version

object Mp4UrlBuilder: UrlBuilder() {
    const val MP4 = "Mp4/"
    val REQUIRED_API_VERSION = Version(1, 3)

    fun getLiveUrl(system: SystemInfo, cameraId: String,
                   useAudio: Boolean, qualityLevel: QualityLevel): String {
        return createLiveUrl(system, cameraId, useAudio, qualityLevel, MP4)
    }
}
