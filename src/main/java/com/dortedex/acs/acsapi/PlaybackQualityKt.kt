/*
 * Picks LowestAvailable when the given API version supports it, otherwise falls back to
 * HighestAvailable, which needs only 1.0.
 */
@file:JvmName("PlaybackQualityKt")

package com.dortedex.acs.acsapi

import com.dortedex.lib.data.Version

fun lowestPlaybackQualitySupportedIn(apiVersion: Version) =
        if (PlaybackQuality.LowestAvailable.isSupportedIn(apiVersion))
            PlaybackQuality.LowestAvailable
        else
            PlaybackQuality.HighestAvailable
