package com.dortedex.acs.requests;

import com.dortedex.acs.data.MediaProfile;
import com.dortedex.lib.data.Version;

/**
 * Build a MP4 streaming URL.
 */
public class Mp4UrlBuilder extends UrlBuilder {

    /**
     * The trailing slash puts the query right after the container segment, giving
     * ".../Live/Mp4/?camera=...".
     */
    private static final String MP4 = "Mp4/";

    /**
     * Required minimum API version of the server to use MP4.
     */
    public static final Version REQUIRED_API_VERSION = new Version(1, 3);

    /**
     * Only the static method is used, so no instances are made.
     */
    private Mp4UrlBuilder() { }

    /**
     * Get a URL containing the basic authentication details on the form:
     *
     * https://username:password@ip:port/Acs/Streaming/Video/Live/Mp4/?camera=cameraid&amp;quality=QUALITY&amp;audio=AUDIO_STATE
     *
     * @param system the system to access.
     * @param cameraId the ID of the camera.
     * @param audio true for audio. false for no audio.
     * @param qualityLevel the video quality.
     * @return a URL formatted as above.
     */
    public static String getLiveUrl(com.dortedex.acs.data.System system, String cameraId, boolean audio,
            MediaProfile.QualityLevel qualityLevel) {
        // The returned string carries the encoded username and password.
        return createLiveUrl(system, cameraId, audio, qualityLevel, MP4);
    }
}
