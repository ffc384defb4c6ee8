/*
 * Adapts one camera of a system to the multiview stream interface. getStreamRequest picks the LOW
 * profile, falling back to MEDIUM when LOW is missing or its encoding is unsupported. It reports
 * either a live MP4 request or the first failing status to the listener, and logs failures to
 * analytics. requestSnapshot shows a cached bitmap when one exists; only on systems older than the
 * MP4 API version does it post a snapshot request, whose handler caches the image and shows it on
 * the main thread. The view, listeners and cancellation token are kept in fields so cancelRequests
 * and the async handler can reach them.
 */
package com.dortedex.acs.navigation.multiview;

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
import com.dortedex.acs.data.System;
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

/**
 * Implements a StreamViewResource for ACS which can be added to a multiview system.
 */
public class AcsStreamViewResource implements StreamViewResource {

    /**
     * System the camera belongs to.
     */
    private final System system;

    /**
     * Camera being streamed.
     */
    private final Camera camera;

    /**
     * Used to get live streaming requests.
     */
    private final StreamRequestModel streamRequestModel;

    /**
     * Used to request a snapshot from API request if not able to use Mp4 stream view.
     */
    private TaskCancellation snapshotCancellationToken;

    /**
     * Cached view to load snapshot into.
     */
    private ImageView snapshotView;

    /**
     * Listener that is used when fetching streaming urls.
     */
    private StreamRequestListener streamRequestListener;

    /**
     * Listener that is used when fetching snapshots.
     */
    private SnapshotRequestListener snapshotRequestListener;

    /**
     * The request model is bound to this system once and reused for every stream request.
     */
    public AcsStreamViewResource(System system, Camera camera) {
        this.system = system;
        this.camera = camera;
        this.streamRequestModel = new StreamRequestModel(system);
    }

    @Override
    public void getStreamRequest(StreamRequestListener streamRequestListener) {
        // Kept so notifyStreamStatus can report errors to it.
        this.streamRequestListener = streamRequestListener;

        // E.g. a camera whose LOW profile has an unsupported encoding and whose MEDIUM is
        // supported streams MEDIUM; if MEDIUM is also missing, the profile becomes null.
        MediaProfile mediaProfile = getQualityProfile(camera, MediaProfile.QualityLevel.LOW);
        if (mediaProfile == null || !isSupportedFormat(mediaProfile)) {
            mediaProfile = getQualityProfile(camera, MediaProfile.QualityLevel.MEDIUM);
        }

        // Checks run in this order, so camera state wins over profile problems: a disconnected
        // camera reports DISCONNECTED even when no profile fits.
        if (camera.isStatusDisconnected()) {
            notifyStreamStatus(StreamRequestStatus.DISCONNECTED);
        } else if (camera.isStatusUnauthenticated()) {
            notifyStreamStatus(StreamRequestStatus.UNAUTHORIZED);
        } else if (!camera.hasLiveViewAccess()) {
            notifyStreamStatus(StreamRequestStatus.NO_STREAM_ACCESS);
        } else if (mediaProfile == null) {
            notifyStreamStatus(StreamRequestStatus.UNSUPPORTED_QUALITY);
        } else if (!isSupportedFormat(mediaProfile)) {
            notifyStreamStatus(StreamRequestStatus.UNSUPPORTED_MEDIA, mediaProfile.getVideoEncoding());
        } else {
            AxisLog.v("Starting Stream with quality level: " + mediaProfile.getQualityLevel());
            streamRequestListener.onStreamRequestSuccess(streamRequestModel.getLiveMp4Request(camera, mediaProfile.getQualityLevel(), false, false));
        }
    }

    @Override
    public Set<StreamViewConfig> getStreamViewConfig() {
        Set<StreamViewConfig> configs = new HashSet<>();
        // Systems at or above the required version get streaming plus both snapshot modes; older
        // ones get snapshots only, which is also the only case where requestSnapshot fetches from
        // the server.
        if (system.getVersion().isGreaterThanOrEqual(Mp4UrlBuilder.REQUIRED_API_VERSION)) {
            configs.add(StreamViewConfig.STREAM);
            configs.add(StreamViewConfig.SNAPSHOT);
            configs.add(StreamViewConfig.CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER);
        } else {
            configs.add(StreamViewConfig.SNAPSHOT);
        }
        return configs;
    }

    @Override
    public void requestSnapshot(ImageView snapshotView, SnapshotRequestListener snapshotRequestListener) {
        // Stored so cancelRequests can clear them and the snapshot handler can reach them later.
        this.snapshotView = snapshotView;
        this.snapshotRequestListener = snapshotRequestListener;

        if (camera.isStatusDisconnected()) {
            snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.DISCONNECTED);
        } else if (camera.isStatusUnauthenticated()) {
            snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.UNAUTHORIZED);
        } else if (allowedQualityLevelMediaProfilesSupported()) {
            if (camera.isStatusConnected() && snapshotView != null) {
                Bitmap bitmap = SnapshotCache.getInstance().getBitmap(camera.getCameraId());
                if (bitmap != null) {

                    if (!allowedQualityLevelMediaProfilesSupported()) {
                        return;
                    }

                    AxisLog.v("Get snapshot from cache for: " + camera.getName() + "");
                    snapshotView.setImageBitmap(bitmap);
                    snapshotRequestListener.onSnapshotRequestSuccess();
                } else if (snapshotCancellationToken == null && !system.getVersion().isGreaterThanOrEqual(Mp4UrlBuilder.REQUIRED_API_VERSION)) {
                    AxisLog.d("Get snapshot from server for: " + camera.getName() + " size: " + snapshotView.getWidth() + "x" + snapshotView.getHeight());
                    // Requested at the view's current pixel size; e.g. a 320x180 view asks for a
                    // 320x180 snapshot.
                    Resolution resolution = new Resolution(snapshotView.getWidth(), snapshotView.getHeight());
                    List<String> cameraIds = new ArrayList<>();
                    cameraIds.add(camera.getCameraId());

                    // A non-null token marks a pending request and blocks duplicate fetches until
                    // the handler or cancelRequests clears it.
                    snapshotCancellationToken = new TaskCancellation();
                    PostJsonHelper.INSTANCE.postRequest(
                            new GetSnapshotsHandler(getSnapshotsListener, resolution),
                            system,
                            snapshotCancellationToken,
                            JsonBodyBuilder.buildSnapshotsRange(cameraIds, resolution),
                            "Acs/Api/SnapshotFacade/GetSnapshot"
                    );

                }
            }
        }
    }

    @Override
    public void capturedSnapshot(Bitmap lastFrame) {
        SnapshotCache.getInstance().addSnapshotToMemoryCache(camera.getCameraId(), lastFrame);
    }

    @Override
    public StreamInfo getStreamInfo() {
        return camera;
    }

    @Override
    public StreamViewAction getStreamViewAction(VideoPlayerError videoPlayerError) {
        return StreamViewAction.DEFAULT;
    }

    @Override
    public void cancelRequests() {
        // Clearing snapshotView makes the async handler skip drawing. Clearing the token lets a
        // later requestSnapshot fetch again.
        if (snapshotView != null) {
            Picasso.with(snapshotView.getContext()).cancelRequest(snapshotView);
            snapshotView = null;
        }
        if (snapshotCancellationToken != null) {
            snapshotCancellationToken.cancel();
            snapshotCancellationToken = null;
        }
    }

    @Override
    public Integer getDrawableResourceFor(StreamViewState streamViewState) {
        return null;
    }

    private boolean isSupportedFormat(MediaProfile mediaProfile) {
        return camera.isVideoEncodingSupported(mediaProfile.getVideoEncoding(), system);
    }

    /**
     * Returns the first profile with the given level, or null when the camera has none.
     */
    private MediaProfile getQualityProfile(Camera camera, MediaProfile.QualityLevel qualityLevel) {
        for (MediaProfile mediaProfile : camera.getMediaProfiles()) {
            if (mediaProfile.getQualityLevel() == qualityLevel) {
                return mediaProfile;
            }
        }
        return null;
    }

    private void notifyStreamStatus(StreamRequestStatus status) {
        notifyStreamStatus(status, null);
    }

    private void notifyStreamStatus(StreamRequestStatus status, MediaProfile.VideoEncoding videoEncoding) {
        AxisLog.e("Stream status " + camera.getName() + " " + status);
        streamRequestListener.onStreamRequestError(status);
        if (videoEncoding != null) {
            AnalyticsMultiview.logStreamRequestStatus(status, videoEncoding);
        } else {
            AnalyticsMultiview.logStreamRequestStatus(status);
        }
    }

    private boolean allowedQualityLevelMediaProfilesSupported() {
        MediaProfile low = getQualityProfile(camera, MediaProfile.QualityLevel.LOW);
        MediaProfile medium = getQualityProfile(camera, MediaProfile.QualityLevel.MEDIUM);

        // True when either level exists with an encoding the camera supports for this system.
        return (low != null && isSupportedFormat(low)) || (medium != null && isSupportedFormat(medium));
    }

    /**
     * When the snapshot is fetched from the server, add it to snapshotCache. Warning:
     * do not use snapshotView without first checking that is hasn't been set to null in cancelRequests(),
     * since that may happen on a different thread
     */
    private GetSnapshotsHandler.GetSnapshotsListener getSnapshotsListener = new GetSnapshotsHandler.GetSnapshotsListener() {
        @Override
        public void onGetSnapshotsDone(Map<String, Bitmap> all) {
            AxisLog.d("Get snapshot from server done for: " + camera.getName());
            // The bitmap is shown only when addSnapshotToMemoryCache returns true; otherwise
            // FAILED is reported.
            if (SnapshotCache.getInstance().addSnapshotToMemoryCache(camera.getCameraId(), all.get(camera.getCameraId()))) {
                if (snapshotView != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because cancelRequests may have
                            // cleared the view after the post.
                            if (snapshotView != null) {
                                Animation fadeInAnimation = AnimationUtils.loadAnimation(AcsApplication.getContext(), R.anim.fade_in);
                                snapshotView.setAnimation(fadeInAnimation);
                                snapshotView.setImageBitmap(SnapshotCache.getInstance().getBitmap(camera.getCameraId()));
                                snapshotRequestListener.onSnapshotRequestSuccess();
                            }
                        }
                    });
                }
            } else {
                snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.FAILED);
            }
            // Cleared on both outcomes so the next requestSnapshot may fetch again.
            snapshotCancellationToken = null;
        }
    };

}
