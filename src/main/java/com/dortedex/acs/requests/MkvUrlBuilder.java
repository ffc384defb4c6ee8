/*
 * Builds URL strings and paths for Matroska live and playback streams. Playback paths carry the
 * camera id, the highest available quality, and start and end times formatted in UTC by a shared
 * formatter.
 */
package com.dortedex.acs.requests;

import android.net.Uri;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.MediaProfile;
import com.dortedex.lib.data.Version;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class MkvUrlBuilder extends UrlBuilder {
    public static final Version REQUIRED_API_VERSION = new Version(1, 4);

    /**
     * For time 0 the pattern gives "1970-01-01-000000-000" followed by the literal "0000Z", so
     * "1970-01-01-000000-0000000Z".
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss-SSS'0000Z'", Locale.US);
    private static final String MATROSKA = "Matroska/";
    private static final String START_TIME = "start";
    private static final String END_TIME = "end";
    private static final String HIGHESTAVAILABLE = "highestavailable";

    /**
     * Extra time before the event in millisecond.
     */
    public static final int START_OF_EVENT_PADDING = 1000;

    /**
     * Private constructor, since all members are static.
     */
    private MkvUrlBuilder() {
    }

    /**
     * Get url for live stream
     * @param system The camera/video server
     * @return url
     */
    public static String getLiveUrl(com.dortedex.acs.data.System system, String shortCameraId, boolean muteAudio, MediaProfile.QualityLevel quality) {
        // Delegates to createLiveUrl with the Matroska path segment.
        return createLiveUrl(system, shortCameraId, muteAudio, quality, MATROSKA);
    }

    /**
     * Playback time stream.
     *
     * @param system  The camera/video server
     * @param camera  The camera
     * @param time    Start time in milliseconds.
     * @param endTime End time in milliseconds.
     * @return Url to video playback
     */
    public static String getPlaybackUrl(com.dortedex.acs.data.System system, Camera camera, long time, long endTime) {
        // Username and password go into the URL's userinfo part; Uri.encode escapes characters
        // such as ":" and "@" in them, so "a@b" becomes "a%40b" and cannot end the authority
        // early.
        return  system.getScheme() + Uri.encode(system.getUsername())
                + ":" + Uri.encode(system.getPassword())
                + "@" + system.getAddress()
                + ":" + system.getPort()
                + "/" + getPlaybackPath(camera, time, endTime);
    }

    /**
     * shortCameraId is inserted without encoding. For camera "7", time 0 and endTime 1000, the
     * query is
     * "?camera=7&quality=highestavailable&start=1970-01-01-000000-0000000Z&end=1970-01-01-000001-0000000Z".
     */
    public static String getPlaybackPath(String shortCameraId, long time, long endTime) {
        return "Acs/Streaming/Video/Playback/" + MATROSKA +
                "?camera=" +  shortCameraId +
                "&quality=" + HIGHESTAVAILABLE +
                "&" + START_TIME + "=" + formatTimeToAcsServer(time) +
                "&" + END_TIME + "=" + formatTimeToAcsServer(endTime);
    }

    public static String getPlaybackPath(Camera camera, long time, long endTime) {
        return getPlaybackPath(camera.getShortCameraId(), time, endTime);
    }

    private static String formatTimeToAcsServer(long time) {
        // The time zone is set on every call, so the output is in UTC whatever the device zone is.
        SimpleTimeZone tz = new SimpleTimeZone(0, "UTC");
        dateFormat.setTimeZone(tz);
        return dateFormat.format(new Date(time));
    }
}
