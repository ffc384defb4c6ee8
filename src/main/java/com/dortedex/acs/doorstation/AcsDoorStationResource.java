/*
 * Adapts one camera of a system to the door station call screen's resource interface, supplying
 * its video stream, microphone audio sink, action buttons, mic permission bookkeeping and call
 * warning. Creating an instance puts that system's remote id into two RemoteAccessManager lists
 * that change how its connections are set up. onCallEnded clears those lists for every system.
 * Streaming is delegated to an inner stream resource that asks only for the camera's LOW quality
 * profile as a live MKV stream.
 */
package com.dortedex.acs.doorstation;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ComponentActivity;

import com.dortedex.acs.actionbutton.ActionButtonsContainerView;
import com.dortedex.acs.actionbutton.ActionButtonsContainerViewModel;
import com.dortedex.acs.analytics.events.AnalyticsActionButtons;
import com.dortedex.acs.application.SharedPrefsHelper;
import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.MediaProfile;
import com.dortedex.acs.data.System;
import com.dortedex.acs.micaudio.AcsAudioTransmitClient;
import com.dortedex.acs.onscreenbuttons.OnScreenButtonsParentView;
import com.dortedex.acs.video.StreamRequestModel;
import com.dortedex.lib.doorstation.DoorStationCallWarning;
import com.dortedex.lib.doorstation.DoorStationResource;
import com.dortedex.lib.doorstation.UnlockDoorResource;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.sink.AudioSink;
import com.dortedex.lib.multiview.stream.ConnectionInfo;
import com.dortedex.lib.multiview.stream.SnapshotRequestListener;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamRequestListener;
import com.dortedex.lib.multiview.stream.StreamRequestStatus;
import com.dortedex.lib.multiview.stream.StreamViewAction;
import com.dortedex.lib.multiview.stream.StreamViewConfig;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.HashSet;
import java.util.Set;

public class AcsDoorStationResource implements DoorStationResource {
    private final System system;
    private final Camera camera;
    /**
     * Set in the constructor; its stream info is the camera itself, which getId relies on.
     */
    private StreamViewResource streamViewResource;
    /**
     * Mutable: set at construction, replaced by setWarning and nulled by clearWarnings.
     */
    @Nullable
    private DoorStationCallWarning warning;

    public AcsDoorStationResource(System system, Camera camera, @Nullable DoorStationCallWarning warning) {
        this.system = system;
        this.camera = camera;
        this.warning = warning;

        streamViewResource = new DoorStationStreamViewResource(system, camera);

        AxisLog.d("Disabling hole punching for system: " + system.getName());
        // Both calls register this system's remote id in lists held by RemoteAccessManager; the
        // log lines describe them as turning off hole punching and data channel reuse. They stay
        // in effect until onCallEnded clears the lists.
        RemoteAccessManager.optimizeConnectionSetupTime(system.getRemoteSystemId());

        AxisLog.d("Disabling data channel reuse for system: " + system.getName());
        RemoteAccessManager.disableDataChannelReuse(system.getRemoteSystemId());
    }

    @Override
    public StreamViewResource getStreamViewResource() {
        return streamViewResource;
    }

    @Override
    public AudioSink getAudioSink() {
        // Returns a new client on every call; nothing here keeps or reuses an earlier one.
        return new AcsAudioTransmitClient(camera, system);
    }

    @Override
    public ViewGroup getActionButtons(ComponentActivity activity) {
        // Builds a new container view on every call, with analytics tagged for the door station
        // screen.
        return new ActionButtonsContainerView(activity, activity,
                new ActionButtonsContainerViewModel(camera, system, activity, activity,
                        new AnalyticsActionButtons(OnScreenButtonsParentView.DOOR_STATION)));
    }

    @Override
    public boolean hasRecordAudioPermissionDecisionBeenMade() {
        // The decision flag lives in shared preferences, so it is global rather than per camera or
        // per system.
        return SharedPrefsHelper.getInstance().hasMicPermissionDecisionBeenMade();
    }

    @Override
    public void recordAudioPermissionRequestHandled() {
        // Marks the decision as made without recording whether access was granted.
        SharedPrefsHelper.getInstance().setHasMicPermissionDecisionBeenMade(true);
    }

    @Override
    public String getId() {
        // Concatenating with "" turns the stream id into a String whatever its type; because
        // getStreamInfo returns the camera, this is the camera's id.
        return "" + streamViewResource.getStreamInfo().getId();
    }

    @Override
    @Nullable
    public DoorStationCallWarning getWarning() {
        return warning;
    }

    @Override
    public void clearWarnings() {
        warning = null;
    }

    @Override
    public void setWarning(DoorStationCallWarning warning) {
        this.warning = warning;
    }

    @Override
    public void onCallEnded() {
        // Re-enable hole-punching for all systems
        AxisLog.d("Re-enabling hole-punching for all systems");
        // Clears the whole lists, so entries added for any system are removed, not only this one.
        RemoteAccessManager.clearOptimizeConnectionSetupTimeList();
        // Re-enable data channel reuse for all systems
        AxisLog.d("Enabling data channel reuse for all systems again");
        RemoteAccessManager.clearDataChannelReuseList();
    }

    @Override
    @Nullable
    public ConnectionInfo getConnectionInfo() {
        // This resource offers no connection info, so callers always get null.
        return null;
    }

    @Override
    public void unlockDoor(UnlockDoorResource resource) {
        // Noop
    }

    /**
     * Non-static inner class, so its methods read the outer instance's camera and system.
     */
    private class DoorStationStreamViewResource implements StreamViewResource {

        private final StreamRequestModel streamRequestModel;

        public DoorStationStreamViewResource(System system, Camera camera) {
            // One request model per resource, bound to the system passed in.
            streamRequestModel = new StreamRequestModel(system);
        }

        @Override
        @NonNull
        public Set<StreamViewConfig> getStreamViewConfig() {
            // Only the plain stream view is enabled; the snapshot methods below do nothing.
            Set<StreamViewConfig> config = new HashSet<>();
            config.add(StreamViewConfig.STREAM);
            return config;
        }

        @Override
        public void getStreamRequest(@NonNull StreamRequestListener listener) {
            // Only the LOW profile is considered; if the camera has none, or this system does not
            // support its encoding, the listener gets UNSUPPORTED_QUALITY and no other profile is
            // tried.
            MediaProfile lowestQualityProfile = getQualityProfile(camera, MediaProfile.QualityLevel.LOW);

            // The listener is called back synchronously, exactly once, before this method returns.
            if (lowestQualityProfile != null && camera.isVideoEncodingSupported(lowestQualityProfile.getVideoEncoding(), system)) {
                listener.onStreamRequestSuccess(streamRequestModel.getLiveMkvRequest(camera, lowestQualityProfile.getQualityLevel(), true, true));
            } else {
                listener.onStreamRequestError(StreamRequestStatus.UNSUPPORTED_QUALITY);
            }
        }

        @Override
        public void cancelRequests() {
            // Noop
        }

        @Override
        public void requestSnapshot(@NonNull ImageView imageView, @NonNull SnapshotRequestListener snapshotRequestListener) {
            // Noop
        }

        @Override
        public void capturedSnapshot(Bitmap bitmap) {
            // Noop
        }

        @Override
        @NonNull
        public StreamInfo getStreamInfo() {
            // Camera is a StreamInfo, so the camera itself describes the stream.
            return camera;
        }

        @NonNull
        @Override
        public StreamViewAction getStreamViewAction(VideoPlayerError videoPlayerError) {
            // Every player error maps to the default action, with no error-specific handling.
            return StreamViewAction.DEFAULT;
        }

        /**
         * Returns the first profile whose level matches, or null when no profile has that level,
         * including when the list is empty.
         */
        private MediaProfile getQualityProfile(Camera camera, MediaProfile.QualityLevel qualityLevel) {
            for (MediaProfile profile : camera.getMediaProfiles()) {
                if (profile.getQualityLevel() == qualityLevel) {
                    return profile;
                }
            }
            return null;
        }
    }
}
