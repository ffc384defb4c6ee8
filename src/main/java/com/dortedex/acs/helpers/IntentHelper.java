package com.dortedex.acs.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.dortedex.acs.MainActivity;
import com.dortedex.acs.application.SharedPrefsHelper;
import com.dortedex.acs.data.Camera;
import com.dortedex.acs.video.VideoPagerBaseActivity;
import com.dortedex.acs.video.live.LivePagerActivity;
import com.dortedex.acs.video.playback.PlaybackPagerActivity;

import java.util.ArrayList;
import java.util.List;

public class IntentHelper {

    public final static String EXTRA_TIMESTAMP = "timestampExtra";
    public final static String EXTRA_CAMERA_INDEX = "cameraIndexExtra";
    public final static String EXTRA_CAMERA_LIST = "cameraListExtra";
    public final static String EXTRA_CAMERA_BUNDLE = "cameraBundleExtra";
    public static final String HELP_URL = "https://help.dortedex.com/axis-camera-station-mobile-app";
    public static final String SYSTEM_STATUS_URL = "https://status.dortedex.com";

    public static void startVideoActivity(
            Activity fromActivity,
            List<Camera> cameraList,
            int cameraIndex,
            @Nullable ActivityOptionsCompat options
    ) {
        // Out-of-range indexes fail here, before any intent is built.
        if (cameraIndex < 0 || cameraIndex >= cameraList.size()) {
            throw new IllegalArgumentException("Invalid cameraIndex " + cameraIndex + " (size: " + cameraList.size() + ")");
        }
        Class toActivity;
        // Cameras without playback access always open Live, and the remembered mode is left
        // unchanged.
        if (cameraList.get(cameraIndex).getHasPlaybackViewAccess()) {
            toActivity = getLastUsedVideoActivity();
        } else {
            toActivity = LivePagerActivity.class;
        }

        Intent intent = new Intent(fromActivity, toActivity);
        Bundle extras = new Bundle();
        // The cast requires cameraList to be an ArrayList, or a ClassCastException is thrown.
        extras.putParcelableArrayList(EXTRA_CAMERA_LIST, (ArrayList<? extends Parcelable>) cameraList);
        // Receivers read the list from the nested bundle and the index from a top-level extra.
        intent.putExtra(EXTRA_CAMERA_BUNDLE, extras);
        intent.putExtra(EXTRA_CAMERA_INDEX, cameraIndex);

        // A null options value starts the activity with the default transition.
        fromActivity.startActivity(intent, options == null ? null : options.toBundle());
    }

    /**
     * Launch PlaybackPagerActivity and finish the current activity, without transition animation.
     *
     * @param currentActivity     Current activity.
     * @param cameraList          The camera list.
     * @param currentPagerIndex   Index of the selected camera entry.
     */
    public static void switchToPlaybackActivity(Activity currentActivity, List<Camera> cameraList, int currentPagerIndex) {
        // The mode is stored before launching so that later calls to startVideoActivity reopen
        // Playback.
        VideoPagerBaseActivity.isVideoModeInPlayback = true;
        startVideoActivity(currentActivity, PlaybackPagerActivity.class, cameraList, currentPagerIndex);
    }

    /**
     * Launch LivePagerActivity and finish the current activity, without transition animation.
     *
     * @param currentActivity     Current activity.
     * @param cameraList        A list with selected cameras.
     * @param currentPagerIndex Index of the selected camera entry.
     */
    public static void switchToLiveActivity(Activity currentActivity, List<Camera> cameraList, int currentPagerIndex) {
        VideoPagerBaseActivity.isVideoModeInPlayback = false;
        startVideoActivity(currentActivity, LivePagerActivity.class, cameraList, currentPagerIndex);
    }

    public static void startManageSystem(AppCompatActivity activity) {
        SharedPrefsHelper.getInstance().setCurrentSystem(-1);
        // The new MainActivity becomes the only activity in the task.
        Intent intent = new Intent(activity, MainActivity.class);
        //Clear "backstack"
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * This path does not check cameraIndex against the list size.
     */
    public static void startVideoActivity(Activity fromActivity, Class toActivity, List<Camera> cameraList, int cameraIndex) {
        Intent intent = new Intent(fromActivity, toActivity);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(EXTRA_CAMERA_LIST, (ArrayList<? extends Parcelable>) cameraList);
        intent.putExtra(EXTRA_CAMERA_BUNDLE, extras);
        intent.putExtra(EXTRA_CAMERA_INDEX, cameraIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Remove playback/live activity from backstack
        fromActivity.startActivity(intent);
        fromActivity.finish();
        // Called after startActivity and finish so that both the enter and exit animations are
        // suppressed.
        fromActivity.overridePendingTransition(0, 0);
    }

    private static Class getLastUsedVideoActivity() {
        return (VideoPagerBaseActivity.isVideoModeInPlayback) ? PlaybackPagerActivity.class : LivePagerActivity.class;
    }

    /** How the system creator screen opens: a new system, a stored one to edit, or a discovered one. */
    public enum SystemMode { ADD, EDIT, DISCOVERY }

    public static final String EXTRA_SYSTEM_CREATOR_MODE = "systemCreatorModeExtra";
    public static final String EXTRA_SYSTEM_TO_BE_EDITED = "systemToBeEditedExtra";
    public static final String EXTRA_SYSTEM_ID_KEY = "systemIdExtra";

    /** Opens the list of systems (manage systems in MainActivity), with no system selected. */
    public static void startSystemActivity(Activity activity, boolean clearTask) {
        SharedPrefsHelper.getInstance().setCurrentSystem(-1);
        Intent intent = new Intent(activity, MainActivity.class);
        if (clearTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    /** Selects the system and opens MainActivity, which shows the multiview of the selected system. */
    public static void startMultiview(Activity activity, long systemDatabaseId, List<Camera> cameras) {
        SharedPrefsHelper.getInstance().setCurrentSystem(systemDatabaseId);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
