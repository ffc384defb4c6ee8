/*
 * Maps each playback quality setting to the text sent to the server and to a display string, and
 * checks whether a server API version supports it. fromString reverses toString, so parsing
 * depends on that text staying unchanged.
 */
package com.dortedex.acs.acsapi

import androidx.annotation.StringRes
import com.dortedex.acs.R
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog

sealed class PlaybackQuality(private val paramValue: String,
                             @StringRes val stringResource: Int,
                             private val requiredApiVersion: Version = Version(1,0)) {
    object HighestAvailable : PlaybackQuality("highestavailable", R.string.playback_quality_level_highest_available)
    /**
     * Needs API 2.16, while HighestAvailable keeps the default requirement of 1.0.
     */
    object LowestAvailable : PlaybackQuality("lowestavailable", R.string.playback_quality_level_lowest_available, Version(2, 16))

    fun isSupportedIn(apiVersion: Version): Boolean = apiVersion >= requiredApiVersion

    override fun toString() = paramValue

    companion object {
        fun fromString(raw: String) = when (raw) {
            HighestAvailable.toString() -> HighestAvailable
            LowestAvailable.toString() -> LowestAvailable
            else -> {
                // Any unknown text, including an empty string, is logged and treated as
                // HighestAvailable instead of failing.
                AxisLog.w("Unknown playback quality '$raw', defaulting to highest available")
                HighestAvailable
            }
        }
    }
}
