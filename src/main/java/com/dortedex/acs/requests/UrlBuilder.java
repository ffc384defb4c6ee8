/*
 * Builds live-stream URLs that carry basic-auth credentials inline, for subclasses that supply the
 * container path segment. Mp4UrlBuilder, for example, passes "Mp4/". The quality level is mapped
 * to a lowercase query value by qualityLevelToString.
 */
package com.dortedex.acs.requests;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.dortedex.acs.data.MediaProfile;

/**
 * Build a streaming URL.
 */
class UrlBuilder {

    static final String LIVE_PATH = "/Acs/Streaming/Video/Live/";
    static final String CAMERA = "camera";
    static final String QUALITY = "quality";
    static final String AUDIO = "audio";
    static final String PLAYBACK_PATH = "Acs/Streaming/Video/Playback/";

    /**
     * Use basic authentication url when getting streams.
     * @param system the system to get stream from
     * @return a URL with basic authentication included
     */
    @NonNull
    static String createLiveUrl(com.dortedex.acs.data.System system, String cameraId, boolean audio,
            MediaProfile.QualityLevel qualityLevel, String container) {
        return system.getScheme() +
                Uri.encode(system.getUsername()) +
                ':' +
                Uri.encode(system.getPassword()) +
                '@' +
                system.getAddress() +
                ':' +
                system.getPort() +
                LIVE_PATH +
                container +
                '?' + CAMERA + '=' + cameraId +
                '&' + QUALITY + '=' + qualityLevelToString(qualityLevel) +
                '&' + AUDIO + '=' + (audio ? "1" : "0");
    }


    /**
     * A null level makes the switch throw NullPointerException.
     */
    static String qualityLevelToString(MediaProfile.QualityLevel level) {
        switch (level) {
            case LOW:
                return "low";
            case MEDIUM:
                return "medium";
            case HIGH:
                return "high";
            case UNKNOWN:
                return "unknown";
        }
        // Reached only for an enum constant other than the four listed cases, which then streams
        // at "low".
        return "low";
    }
}
