/*
 * Drives the data-binding flags and animations of a service-level button that is shown only while
 * the LocalProxy data channel uses TURN. The constructor registers with LocalProxy, and cleanUp
 * must be called to unregister. Each connection event is posted to the main looper and passed to
 * updateUi, which shows or hides the button and applies the shared expanded state through the
 * animator. Expanding schedules an automatic minimize after four seconds on the handler, and
 * userHideUi and userShowUiIfNeeded override visibility while TURN streaming lasts.
 */
package com.dortedex.acs.video;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.databinding.ObservableBoolean;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;
import com.dortedex.lib.remoteaccess.turn.DataChannel;

public class ServiceLevelViewModel implements LocalProxy.DataChannelListener {

    private static final int SHOW_TEXT_TIMEOUT_MILLIS = 4000;

    /**
     * Static, so the expanded state is shared by all instances and carries over to new ones; the
     * text visibility flag starts from it.
     */
    private static boolean isExpanded = true;

    public final ObservableBoolean isServiceLevelUiVisible = new ObservableBoolean(false);
    public final ObservableBoolean isServiceLevelTextVisible = new ObservableBoolean(isExpanded);

    /**
     * Cleared while the button fades out in hideUI and set again in showUI, so taps during the
     * fade are ignored.
     */
    private boolean allowClick = true;
    private boolean isTurnStreaming;
    private boolean isUiHiddenByUser;
    private boolean haveExpandedOnce = false;

    /**
     * A Handler made without a Looper binds to the constructing thread's looper, so this class
     * must be constructed on a thread that has one.
     */
    private final Handler handler = new Handler();
    private final Runnable minimizeRunnable = new Runnable() {
        @Override
        public void run() {
            setExpanded(false);
        }
    };
    private final FloatingButtonAnimator animator;

    public ServiceLevelViewModel(FloatingButtonAnimator animator) {
        this.animator = animator;
        LocalProxy.registerDataChannelListener(this);
    }

    public View.OnClickListener onClickServiceLevelButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isUiHiddenByUser && allowClick) {
                    // Text visibility mirrors isExpanded after every setExpanded, so each accepted
                    // tap toggles between expanded and minimized.
                    setExpanded(!isServiceLevelTextVisible.get());
                }
            }
        };
    }

    @Override
    public void onDataChannelConnected(DataChannel.ConnectionType connectionType, final Uri streamingSource) {
        final boolean isTurn = connectionType == DataChannel.ConnectionType.TURN;
        // The thread of this callback is not known here, so the update is posted to the main
        // looper where the observables and view animations are changed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateUi(isTurn);
            }
        });
    }

    public void userHideUi() {
        isUiHiddenByUser = true;
        // The flag is recorded even when not streaming over TURN, so a later showUI keeps the
        // button hidden.
        if (isTurnStreaming) {
            animator.fadeAndSlideOut(isExpanded, new FloatingButtonAnimator.AnimatorListener() {
                @Override
                public void onAnimationEnd() {
                    isServiceLevelUiVisible.set(false);
                }
            });
        }
    }

    public void userShowUiIfNeeded() {
        isUiHiddenByUser = false;
        if (isTurnStreaming) {
            // The button is made visible before the slide-in starts so the animation can be seen.
            isServiceLevelUiVisible.set(true);
            animator.fadeAndSlideIn(isExpanded);
        }
    }

    public void cleanUp() {
        LocalProxy.unregisterDataChannelListener(this);
    }

    @Override
    public void onDataChannelDisconnected(Uri streamingSource) {
        // Not used
    }

    private void updateUi(boolean isTurnStreaming) {
        // Do not update UI if nothing has changed
        if (this.isTurnStreaming != isTurnStreaming) {
            this.isTurnStreaming = isTurnStreaming;
            if (isTurnStreaming) {
                setExpanded(isExpanded);
                showUI();
                // Only the first TURN start schedules this minimize, which happens even when the
                // restored state is minimized; later starts keep the previous state.
                if (!haveExpandedOnce) {
                    minimizeAfterDelay();
                    haveExpandedOnce = true;
                }
            } else {
                hideUI();
            }
        }
    }

    private void showUI() {
        AxisLog.d("Show service level UI. Using TURN streaming.");
        // Runs only when the button was not visible; the user's earlier hide is respected by
        // keeping alpha 0.
        if (!isServiceLevelUiVisible.get()) {
            allowClick = true;
            isServiceLevelUiVisible.set(true);
            if (isUiHiddenByUser) {
                animator.hide(); // User has hidden the UI, keep the button hidden
            } else {
                animator.fadeIn(isExpanded);
            }
        }
    }

    private void hideUI() {
        AxisLog.d("Hide service level UI. Not using TURN streaming.");
        // The visible flag is cleared only when the fade-out ends, so the button stays laid out
        // during the fade.
        if (isServiceLevelUiVisible.get()) {
            allowClick = false;
            animator.fadeOut(isExpanded, new FloatingButtonAnimator.AnimatorListener() {
                @Override
                public void onAnimationEnd() {
                    isServiceLevelUiVisible.set(false);
                }
            });
        }
    }

    private void setExpanded(boolean expanded) {
        isExpanded = expanded;
        // Cancelling the pending minimize makes each expand restart the four-second countdown and
        // keeps a manual minimize from firing a second one.
        handler.removeCallbacks(minimizeRunnable);
        AxisLog.d("Set service level expand state: " + expanded);
        if (isExpanded) {
            animator.fadeToExpanded();
            minimizeAfterDelay(); // Button has expanded, schedule minimize after some time
        } else {
            animator.fadeToMinimized();
        }
        isServiceLevelTextVisible.set(isExpanded);
    }

    private void minimizeAfterDelay() {
        handler.postDelayed(minimizeRunnable, SHOW_TEXT_TIMEOUT_MILLIS);
    }
}
