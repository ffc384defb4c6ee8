/*
 * Supplies one camera's live stream and snapshot to a multiview cell. getStreamRequest picks the
 * LOW media profile, falling back to MEDIUM, and reports either a live MP4 request or a status
 * error. requestSnapshot serves a snapshot from SnapshotCache or fetches it from the server,
 * finishing through getSnapshotsListener. The listeners and snapshot view from the latest calls
 * are kept in fields for those asynchronous callbacks, and cancelRequests clears the view and the
 * token so that late results are dropped.
 */
package com.dortedex.acs.multiview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dortedex.acs.R;
import com.dortedex.acs.acsapi.GetSnapshotsHandler;
import com.dortedex.acs.acsapi.Mp4UrlBuilder;
import com.dortedex.acs.acsapi.PostJsonHelper;
import com.dortedex.acs.analytics.events.AnalyticsMultiview;
import com.dortedex.acs.application.AcsApplication;
import com.dortedex.acs.application.SnapshotCache;
import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.MediaProfile;
import com.dortedex.acs.helpers.JsonBodyBuilder;
import com.dortedex.acs.video.StreamRequestModel;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.multiview.stream.SnapshotRequestError;
import com.dortedex.lib.multiview.stream.SnapshotRequestListener;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamRequestListener;
import com.dortedex.lib.multiview.stream.StreamRequestStatus;
import com.dortedex.lib.multiview.stream.StreamViewAction;
import com.dortedex.lib.multiview.stream.StreamViewConfig;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.multiview.stream.StreamViewState;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AcsStreamViewResource implements StreamViewResource {

    private final com.dortedex.acs.data.System system;
    private final Camera camera;

    /**
     * Non-null while a server snapshot request is in flight, which stops requestSnapshot from
     * starting a second one. It is cleared when the response arrives or in cancelRequests.
     */
    private TaskCancellation snapshotCancellationToken;
    private final StreamRequestModel streamRequestModel;
    private SnapshotRequestListener snapshotRequestListener;
    private ImageView snapshotView;

    private StreamRequestListener streamRequestListener;

    public AcsStreamViewResource(com.dortedex.acs.data.System system, Camera camera) {
        this.system = system;
        this.camera = camera;
        this.streamRequestModel = new StreamRequestModel(system);
    }

    @Override
    public void getStreamRequest(final StreamRequestListener streamRequestListener) {
        // Stored before any check because notifyStreamStatus reports through this field.
        this.streamRequestListener = streamRequestListener;
        MediaProfile profileForStreaming = getQualityProfile(camera, MediaProfile.QualityLevel.LOW);
        // Example: LOW exists but its encoding is unsupported and MEDIUM is supported, so the
        // stream uses MEDIUM. If MEDIUM is missing instead, the profile becomes null and the
        // UNSUPPORTED_QUALITY branch below runs rather than UNSUPPORTED_MEDIA.
        if (profileForStreaming == null || !isSupportedFormat(profileForStreaming)) {
            profileForStreaming = getQualityProfile(camera, MediaProfile.QualityLevel.MEDIUM);
        }

        // Camera state is checked before the profile, so a disconnected camera reports
        // DISCONNECTED even when no profile fits.
        if (camera.isStatusDisconnected()) {
            notifyStreamStatus(StreamRequestStatus.DISCONNECTED);
        } else if (camera.isStatusUnauthenticated()) {
            notifyStreamStatus(StreamRequestStatus.UNAUTHORIZED);
        } else if (!camera.hasLiveViewAccess()) {
            notifyStreamStatus(StreamRequestStatus.NO_STREAM_ACCESS);
        } else if (profileForStreaming == null) {
            notifyStreamStatus(StreamRequestStatus.UNSUPPORTED_QUALITY);
        } else if (!isSupportedFormat(profileForStreaming)) {
            notifyStreamStatus(StreamRequestStatus.UNSUPPORTED_MEDIA, profileForStreaming.getVideoEncoding());
        } else {
            AxisLog.v("Starting Stream with quality level: " + profileForStreaming.getQualityLevel());
            streamRequestListener.onStreamRequestSuccess(streamRequestModel.getLiveMp4Request(camera, profileForStreaming.getQualityLevel(), false, false));
        }
    }

    @Override
    public Set<StreamViewConfig> getStreamViewConfig() {
        Set<StreamViewConfig> config = new HashSet<>();
        // Systems below the version that Mp4UrlBuilder requires get snapshots only. Live streaming
        // and capturing snapshots from the player are offered only from that version up.
        if (system.getVersion().isGreaterThanOrEqual(Mp4UrlBuilder.REQUIRED_API_VERSION)) {
            config.add(StreamViewConfig.STREAM);
            config.add(StreamViewConfig.SNAPSHOT);
            config.add(StreamViewConfig.CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER);
        } else {
            config.add(StreamViewConfig.SNAPSHOT);
        }
        return config;
    }

    @Override
    public void requestSnapshot(ImageView snapshotView, final SnapshotRequestListener snapshotRequestListener) {
        // Kept for getSnapshotsListener, which completes after this method has returned.
        this.snapshotView = snapshotView;
        this.snapshotRequestListener = snapshotRequestListener;
        if(camera.isStatusDisconnected()) {
            snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.DISCONNECTED);
        } else if (camera.isStatusUnauthenticated()) {
            snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.UNAUTHORIZED);
        } else if(!allowedQualityLevelMediaProfilesSupported()) {
            return;
        }  else if(camera.isStatusConnected() && snapshotView != null){ // Camera is connected
            // Cached bitmaps come from earlier server fetches or from capturedSnapshot.
            Bitmap bitmap = SnapshotCache.getInstance().getBitmap(camera.getCameraId());
            // Snapshot found in cache
            if (bitmap != null) {
                if(!allowedQualityLevelMediaProfilesSupported()) {
                    return;
                }
                AxisLog.v("Get snapshot from cache for: " + camera.getName());
                snapshotView.setImageBitmap(bitmap);
                snapshotRequestListener.onSnapshotRequestSuccess();
            } else {  // Snapshot not found in cache, get from server
                // There's already an ongoing request.
                if(snapshotCancellationToken != null) {
                    return;
                }
                // A server fetch is made only when the system version is below
                // MultiviewActivity.MINIMUM_SUPPORTED_API_VERSION; otherwise a cache miss returns
                // with the listener uncalled.
                if(!system.getVersion().isGreaterThanOrEqual(MultiviewActivity.MINIMUM_SUPPORTED_API_VERSION)) {
                    AxisLog.d("Get snapshot from server for: " + camera.getName() +
                            " size: " + snapshotView.getWidth() + "x" + snapshotView.getHeight());
                    // The server is asked for a bitmap sized to the view's current width and
                    // height.
                    Resolution resolution = new Resolution(snapshotView.getWidth(), snapshotView.getHeight());
                    List<String> ids = new ArrayList<>();
                    ids.add(camera.getCameraId());
                    snapshotCancellationToken = new TaskCancellation();
                    PostJsonHelper.INSTANCE.postRequest(new GetSnapshotsHandler(getSnapshotsListener, resolution),
                            system,
                            snapshotCancellationToken,
                            JsonBodyBuilder.buildSnapshotsRange(ids, resolution),
                            "Acs/Api/SnapshotFacade/GetSnapshot");
                }
            }
        }
    }

    @Override
    public void capturedSnapshot(Bitmap bitmap) {
        // Storing frames taken from the video player lets later requestSnapshot calls hit the
        // cache without a server round trip.
        SnapshotCache.getInstance().addSnapshotToMemoryCache(camera.getCameraId(), bitmap);
    }

    @Override
    public StreamInfo getStreamInfo() {
        return camera;
    }

    @Override
    public Integer getDrawableResourceFor(StreamViewState state) {
        return null;
    }

    @Override
    public StreamViewAction getStreamViewAction(VideoPlayerError error) {
        return StreamViewAction.DEFAULT;
    }

    @Override
    public void cancelRequests() {
        // Nulling snapshotView makes a pending main-thread post in getSnapshotsListener skip its
        // view update.
        if (snapshotView != null) {
            Picasso.with(snapshotView.getContext()).cancelRequest(snapshotView);
            snapshotView = null;
        }

        if (snapshotCancellationToken != null) {
            // Clearing the token after cancelling lets the next requestSnapshot start a new fetch.
            snapshotCancellationToken.cancel();
            snapshotCancellationToken = null;
        }
    }

    private boolean isSupportedFormat(MediaProfile profileForStreaming) {
        return camera.isVideoEncodingSupported(profileForStreaming.getVideoEncoding(), system);
    }

    private MediaProfile getQualityProfile(Camera camera, MediaProfile.QualityLevel quality) {
        // Returns the first profile at the given level, or null when the camera has none at that
        // level.
        for (MediaProfile profile : camera.getMediaProfiles()) {
            if (profile.getQualityLevel() == quality) {
                return profile;
            }
        }
        return null;
    }

    private void notifyStreamStatus(StreamRequestStatus status) {
        notifyStreamStatus(status, null);
    }

    /**
     * Reports through the stored streamRequestListener, so getStreamRequest must set it first;
     * when an encoding is given, it is added to the analytics event.
     */
    private void notifyStreamStatus(StreamRequestStatus status, MediaProfile.VideoEncoding encoding) {
        AxisLog.e("Stream status " + camera.getName() + " " + status);
        streamRequestListener.onStreamRequestError(status);
        if (encoding != null) {
            AnalyticsMultiview.logStreamRequestStatus(status, encoding);
        } else {
            AnalyticsMultiview.logStreamRequestStatus(status);
        }
    }

    private final GetSnapshotsHandler.GetSnapshotsListener getSnapshotsListener = new GetSnapshotsHandler.GetSnapshotsListener() {
        @Override
        public void onGetSnapshotsDone(final Map<String, Bitmap> bitmaps) {
            AxisLog.d("Get snapshot from server done for: " + camera.getName());
            // Only this camera's entry is taken from the returned map; if the cache rejects it,
            // the listener receives FAILED.
            if (!SnapshotCache.getInstance().addSnapshotToMemoryCache(camera.getCameraId(), bitmaps.get(camera.getCameraId()))) {
                // Bitmap could not be saved to cache.
                snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.FAILED);
            } else {
                if (snapshotView != null) {
                    // The view is touched only on the main looper, and snapshotView is checked
                    // again there because cancelRequests may have cleared it in the meantime.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // We might have moved from the multiview while getting the snapshot.
                            if (snapshotView != null) {
                                Animation fadeInAnimation = AnimationUtils.loadAnimation(AcsApplication.getContext(), R.anim.fade_in);
                                snapshotView.setAnimation(fadeInAnimation);
                                snapshotView.setImageBitmap(SnapshotCache.getInstance().getBitmap(camera.getCameraId()));
                                snapshotRequestListener.onSnapshotRequestSuccess();
                            }
                        }
                    });
                }
            }
            // Cleared whatever the outcome, so a later requestSnapshot may fetch again.
            snapshotCancellationToken = null;
        }
    };

    private boolean allowedQualityLevelMediaProfilesSupported() {
        MediaProfile low = getQualityProfile(camera, MediaProfile.QualityLevel.LOW);
        MediaProfile medium = getQualityProfile(camera, MediaProfile.QualityLevel.MEDIUM);
        // Follows the same LOW-then-MEDIUM choice as getStreamRequest: the result is true only if
        // one of those profiles exists with a supported encoding.
        return (low != null && isSupportedFormat(low)) || (medium != null && isSupportedFormat(medium));
    }
}
