/*
 * Finds the first media profile of a camera whose quality level matches, and reads its resolution
 * or frame rate.
 */
package com.dortedex.acs.helpers

import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.QualityLevel
import com.dortedex.lib.media.data.Resolution

object MediaProfileParser {

    /**
     * Returns null when the camera has no profiles, when none match, or when the match has no
     * resolution; otherwise returns a new Resolution with its width and height.
     */
    fun getResolution(camera: Camera, qualityLevel: QualityLevel): Resolution? {
        val profile = camera.mediaProfiles?.firstOrNull { it.qualityLevel == qualityLevel }
        val resolution = profile?.resolution
        return resolution?.let {
            Resolution(it.width, it.height)
        }
    }

    fun getFrameRate(camera: Camera, qualityLevel: QualityLevel): Int {
        val profile = camera.mediaProfiles?.firstOrNull { it.qualityLevel == qualityLevel }
        // Falls back to 15 when no matching profile is found.
        return profile?.frameRate ?: 15
    }
}
