package com.dortedex.acs.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.database.AcsRoomDatabase;
import com.dortedex.acs.database.system.SystemInfoDao;
import com.dortedex.acs.helpers.IntentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the live and playback pagers: one camera per page, a top and a bottom toolbar. The
 * statics that start and switch between the pagers stand in {@link IntentHelper}.
 */
public abstract class VideoPagerBaseActivity extends AppCompatActivity {

    public static final String EXTRA_TIMESTAMP = IntentHelper.EXTRA_TIMESTAMP;
    public static final String EXTRA_CAMERA_INDEX = IntentHelper.EXTRA_CAMERA_INDEX;
    public static final String EXTRA_CAMERA_LIST = IntentHelper.EXTRA_CAMERA_LIST;
    public static final String EXTRA_CAMERA_BUNDLE = IntentHelper.EXTRA_CAMERA_BUNDLE;

    // False means Live; cameras with playback access open the last used video mode
    public static boolean isVideoModeInPlayback = false;

    protected Toolbar topToolbar;
    @Nullable
    protected DynamicToolbar bottomToolbar;
    @Nullable
    protected ViewPager viewPager;
    @Nullable
    protected VideoPagerAdapter videoPagerAdapter;
    @Nullable
    protected MenuItem dataUsageButton;

    private SystemInfoDao systemDao;
    private boolean isNewIntent = false;

    /** Closes the pager the way the back button does. */
    protected final View.OnClickListener navigationOnClickListener =
            v -> getOnBackPressedDispatcher().onBackPressed();

    /** Activates the fragment of the page at the given position. */
    protected abstract void setActivePage(int position);

    protected SystemInfoDao getSystemDao() {
        if (systemDao == null) {
            systemDao = AcsRoomDatabase.Companion.getInstance().systemInfoDao();
        }
        return systemDao;
    }

    /** True while the pager moves to the camera of a newly delivered intent. */
    protected boolean isNewIntent() {
        return isNewIntent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        final ViewPager pager = viewPager;
        if (pager != null) {
            pager.post(() -> setActivePage(pager.getCurrentItem()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ViewPager pager = viewPager;
        if (pager == null) {
            return;
        }
        isNewIntent = true;
        pager.setCurrentItem(intent.getIntExtra(EXTRA_CAMERA_INDEX, pager.getCurrentItem()), false);
        isNewIntent = false;
    }

    public static void setVideoModeInPlayback(boolean inPlayback) {
        isVideoModeInPlayback = inPlayback;
    }

    public static void startVideoActivity(Activity fromActivity, List<Camera> cameraList, int cameraIndex,
                                          @Nullable ActivityOptionsCompat options) {
        IntentHelper.startVideoActivity(fromActivity, cameraList, cameraIndex, options);
    }

    /** Starts the other pager on the same camera and finishes this one, without animation. */
    public static void switchToVideoActivity(Activity activity, Class<? extends VideoPagerBaseActivity> toActivity,
                                             List<Camera> cameraList, int cameraIndex) {
        IntentHelper.startVideoActivity(activity, toActivity, cameraList, cameraIndex);
    }

    /** The extras a pager reads: the camera list, the index shown first and no timestamp. */
    public static Bundle createCameraListArgs(List<Camera> cameraList, int cameraIndex) {
        return createCameraListArgs(cameraList, cameraIndex, null);
    }

    /** As above, with the time (in milliseconds) that playback starts at, if given. */
    public static Bundle createCameraListArgs(List<Camera> cameraList, int cameraIndex, @Nullable Long timestamp) {
        Bundle cameras = new Bundle();
        cameras.putParcelableArrayList(EXTRA_CAMERA_LIST, new ArrayList<Parcelable>(cameraList));
        Bundle args = new Bundle();
        args.putBundle(EXTRA_CAMERA_BUNDLE, cameras);
        args.putInt(EXTRA_CAMERA_INDEX, cameraIndex);
        if (timestamp != null) {
            args.putLong(EXTRA_TIMESTAMP, timestamp);
        }
        return args;
    }
}
