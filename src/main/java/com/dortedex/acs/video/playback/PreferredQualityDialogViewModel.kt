/*
 * Reads and writes the preferred playback quality kept by SharedPrefsHelper. It also reports
 * whether the system's API version supports the LowestAvailable quality.
 */
package com.dortedex.acs.video.playback

import com.dortedex.acs.acsapi.PlaybackQuality
import com.dortedex.acs.analytics.events.AnalyticsPlayback
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.SystemInfo

class PreferredQualityDialogViewModel(system: SystemInfo) {
    val supportsLowestAvailable = PlaybackQuality.LowestAvailable.isSupportedIn(system.apiVersion)

    fun getPreferredPlaybackQuality() = SharedPrefsHelper.getInstance().preferredPlaybackQuality

    private fun setPreferredPlaybackQuality(value: PlaybackQuality) {
        SharedPrefsHelper.getInstance().preferredPlaybackQuality = value
    }

    /**
     * If the quality is unchanged, it returns false and skips both storing and analytics.
     * Otherwise it stores the value, logs the change, and returns true.
     */
    fun updatePlaybackQuality(newQuality: PlaybackQuality): Boolean {
        if (newQuality == getPreferredPlaybackQuality()) {
            return false
        }

        setPreferredPlaybackQuality(newQuality)
        AnalyticsPlayback.logPlaybackQualityChanged(newQuality)
        return true
    }
}
