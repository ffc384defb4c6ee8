/*
 * Acts as the call screen's data-binding source. Its getters read the call and its door-station
 * resource each time they are asked, and notifyPropertyChanged tells the bound layout which ones
 * to read again. It registers as a listener of the call when built, so a state change refreshes
 * the status text; cleanup must be called when the screen goes, to unregister and to drop pending
 * refreshes. Answering and dismissing go through DoorStationCallManager's singleton, not the call
 * itself.
 */
package com.dortedex.lib.doorstation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dortedex.lib.log.AxisLog;

/**
 * What the call screen shows and does: who calls, the state of the call, the warning, whether the
 * door is locked and whether the action buttons are shown, and the answer, dismiss, unlock and
 * action-button presses. Answering without the microphone permission first asks for it; the
 * fragment answers the call once the user has decided.
 */
public class DoorStationCallViewModel extends BaseObservable implements DoorStationCall.DoorStationCallStateListener {

    /**
     * Called only from onAudioSetupSuccess, right after an audio-failure warning has been cleared.
     */
    public interface DoorStationWarningChangedListener {
        void onCallWarningCleared();
    }

    /** True until the door station reports the door unlocked. */
    public final ObservableBoolean isDoorLocked = new ObservableBoolean(true);
    /**
     * Changing it through setActionButtonIsVisible also notifies the actionButtonsShown property;
     * setting the object handed out by getIsActionButtonsShown does not.
     */
    private final ObservableBoolean isActionButtonsShown = new ObservableBoolean(false);
    /**
     * Carries no value: each setValue(null) tells the observing fragment to ask for the microphone
     * permission.
     */
    private final MutableLiveData<Void> requestMicPermissionData = new MutableLiveData<>();
    private final Resources resources;
    private final DoorStationCall call;
    private final DoorStationResource doorStationResource;
    private final DoorStationWarningChangedListener warningChangedListener;
    /**
     * Refreshes are posted to the main looper because the call announces state changes on whatever
     * thread changed the state.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DoorStationCallViewModel(Resources resources, DoorStationCall call,
                                    DoorStationWarningChangedListener warningChangedListener) {
        this.resources = resources;
        this.call = call;
        this.doorStationResource = call.getDoorStationResource();
        this.warningChangedListener = warningChangedListener;
        call.addListener(this);
    }

    @Bindable
    public String getCallerName() {
        return doorStationResource.getStreamViewResource().getViewItemInfo().getName();
    }

    @Bindable
    public String getStatusText() {
        // FAILED is the only state left for the default branch, so it gets the failed text.
        switch (call.getState()) {
            case RINGING:
                return resources.getString(R.string.door_station_status_ringing);
            case ONGOING:
                return resources.getString(R.string.door_station_status_ongoing);
            case ENDED:
                return resources.getString(R.string.door_station_status_ended);
            default:
                return resources.getString(R.string.door_station_status_failed);
        }
    }

    @Bindable
    public boolean getIsWarningVisible() {
        // All three warning getters read the resource's current warning, which is why
        // notifyWarningChanged refreshes them together.
        return doorStationResource.getWarning() != null;
    }

    @Bindable
    @Nullable
    public String getWarningTitle() {
        DoorStationCallWarning warning = doorStationResource.getWarning();
        return warning != null ? warning.getTitle() : null;
    }

    @Bindable
    @Nullable
    public String getWarningText() {
        DoorStationCallWarning warning = doorStationResource.getWarning();
        return warning != null ? warning.getText() : null;
    }

    @Bindable
    public boolean isActionButtonsShown() {
        return isActionButtonsShown.get();
    }

    public ObservableBoolean getIsActionButtonsShown() {
        return isActionButtonsShown;
    }

    public LiveData<Void> getRequestMicPermissionData() {
        return requestMicPermissionData;
    }

    public void setActionButtonIsVisible(boolean visible) {
        isActionButtonsShown.set(visible);
        notifyPropertyChanged(BR.actionButtonsShown);
    }

    public void onAcceptCallClicked(View view) {
        Context context = view.getContext();
        // With the permission already granted the call is answered at once; otherwise answering
        // waits until the fragment's permission flow calls acceptCall.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            acceptCall(context);
        } else {
            // The fragment asks for the permission and answers the call with the user's decision.
            requestMicPermissionData.setValue(null);
        }
    }

    /** Answers the call; without the microphone permission the call goes on with a warning. */
    public void acceptCall(@Nullable Context context) {
        // A null context skips the check, so the call is answered with no warning. Example: the
        // user denies the permission, so the NO_MIC_PERMISSION warning is set first, and
        // answerCall still moves the call from RINGING to ONGOING.
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            updateCallWithDoorStationWarning(new DoorStationCallWarning(
                    DoorStationCallWarningType.NO_MIC_PERMISSION,
                    resources.getString(R.string.door_station_warning_no_mic_title),
                    resources.getString(R.string.door_station_warning_no_mic_text)));
        }
        // answerCall does nothing unless the call still rings, so a second tap, or a tap after the
        // call ended, changes nothing.
        DoorStationCallManager.getInstance().answerCall();
    }

    public void onDismissCallClicked(View view) {
        DoorStationCallManager.getInstance().dismissCall();
    }

    public void onToggleActionButtonsVisibilityClicked(View view) {
        setActionButtonIsVisible(!isActionButtonsShown.get());
    }

    public void unlockDoor() {
        // The press is recorded before the result is known, so it counts even when unlocking then
        // fails.
        call.getAnalyticsCallInfo().pressedUnlockDoor(true);
        doorStationResource.unlockDoor(new UnlockDoorResource(new UnlockDoorResource.UnlockDoorListener() {
            @Override
            public void onDoorUnlocked() {
                // ObservableBoolean notifies its bound views by itself, so no
                // notifyPropertyChanged is needed here.
                isDoorLocked.set(false);
            }

            @Override
            public void onDoorUnlockFailed(String reason) {
                AxisLog.w("Door unlock failed: " + reason);
            }
        }));
    }

    /** Audio reaches the door station again: a warning about failed audio is cleared. */
    public void onAudioSetupSuccess() {
        DoorStationCallWarning warning = doorStationResource.getWarning();
        // Only an AUDIO_TRANSMIT_FAILURE warning is cleared; a NO_MIC_PERMISSION warning, for
        // example, stays when audio setup succeeds.
        if (warning != null && warning.getType() == DoorStationCallWarningType.AUDIO_TRANSMIT_FAILURE) {
            doorStationResource.clearWarnings();
            notifyWarningChanged();
            warningChangedListener.onCallWarningCleared();
        }
    }

    public void updateCallWithDoorStationWarning(DoorStationCallWarning warning) {
        doorStationResource.setWarning(warning);
        notifyWarningChanged();
    }

    public void cleanup() {
        call.removeListener(this);
        // Drops refreshes posted but not yet run, so none reaches the binding after the screen is
        // gone.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDoorStationCallStateChanged(DoorStationCall.CallState state) {
        // Of the bindable properties, only the status text depends on the call state.
        mainHandler.post(() -> notifyPropertyChanged(BR.statusText));
    }

    private void notifyWarningChanged() {
        mainHandler.post(() -> {
            notifyPropertyChanged(BR.isWarningVisible);
            notifyPropertyChanged(BR.warningTitle);
            notifyPropertyChanged(BR.warningText);
        });
    }
}
