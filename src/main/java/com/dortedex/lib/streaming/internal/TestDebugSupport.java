/*
 * A lazily created singleton that, only when the boolean system property is set, enables AxisLog
 * and mirrors VideoController status into a VideoView. updateViewTag writes the status as JSON
 * into the view's tag and content description, so tests can read playback state from the view, and
 * does nothing otherwise. Writes are serialized on the view's tagLock, and the description is
 * rewritten only when the view or the JSON text changed.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.lib.streaming.ui.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton that can support test components in this lib.
 * It can activate log and set debug information into UI component.
 */
class TestDebugSupport {

    private static final int STREAMING_MANAGER_KEY = 3452;

    /**
     * Created on the first getInstance call.
     */
    private static TestDebugSupport instance = null;

    /**
     * Set only in the constructor; Boolean.getBoolean is true only when the property text equals
     * "true", ignoring case.
     */
    private boolean activate;

    /**
     * Last view and JSON text written; they let repeated identical updates skip
     * setContentDescription.
     */
    private VideoView lastVideoView;
    private String lastJsonTag = "";

    private TestDebugSupport() {
        // we active AxisLog and update View information, when it is given via system properties
        if (Boolean.getBoolean("AXIS-ENABLE-METADATA-TEST")) {
            activate = true;
            AxisLog.enable();
            AxisLog.v("TestDebugSupport is enabled");
        }
    }

    public static TestDebugSupport getInstance() {
        if (instance == null) {
            instance = new TestDebugSupport();
        }
        return instance;
    }

    public boolean isActivated() {
        return activate;
    }

    /**
     * Updates the view's tag with current status of the VideoController.
     */
    public void updateViewTag(SurfaceProvider surfaceProvider, VideoController videoController, StreamRequest streamRequest) {
        if (!activate) {
            // do nothing unless debug mode is activated
            return;
        }
        if (!(surfaceProvider instanceof VideoView)) {
            // only do it we have VideoView
            return;
        }
        VideoView videoView = (VideoView) surfaceProvider;

        //If the process is slow(UI block/Stream block), the next update event may happen before
        //above process. lock it to avoid race condition.
        synchronized (videoView.tagLock) {
            AxisLog.v("updateViewTag for StreamingManager");
            if (videoController == null) {
                // nothing to do
                return;
            }
            // put it into view tag
            if (videoView.getTag() == null) {
                videoView.setTag(new JSONObject());
            }
            // The same JSONObject stays in the tag across calls, so each update overwrites its
            // keys and leaves any other keys in place.
            JSONObject jsonObject = (JSONObject) videoView.getTag();
            try {
                jsonObject.put("videoViewState", videoController.getState().name());
                jsonObject.put("isRenderingStarted", videoController.isRenderingStarted());
                // Example: 2,500,000 microseconds gives 2.5f, which the int cast truncates to 2.
                jsonObject.put("videoViewPlayOffsetInSecond",
                        (int) (videoController.getPlayOffsetInMicros() / 1_000_000f));
                jsonObject.put("rtspUrl", StreamingHelper.hideCredentials(streamRequest.getUrl()));
                jsonObject.put("protocol", streamRequest.getStreamingMethod().toString());
                String newJsonTagWithKey = jsonObject.toString();

                // The view is compared by reference, so moving to another view forces a write even
                // when the JSON is identical.
                synchronized (this) {
                    if (lastVideoView != videoView || !lastJsonTag.equals(newJsonTagWithKey)) {
                        videoView.setContentDescription(jsonObject.toString());
                        lastVideoView = videoView;
                        lastJsonTag = newJsonTagWithKey;
                        AxisLog.v("set libstreaming view content description " + lastJsonTag);
                    }
                }
            } catch (JSONException e) {
                AxisLog.w("JSONException");
            }
        }

    }

}
