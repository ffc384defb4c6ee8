/*
 * Mutable analytics record of one door station call: when it was initiated, accepted and ended,
 * why it ended, whether it succeeded, and extras such as door unlock, microphone state, audio
 * retries, Bluetooth use and a video stream counter. Timestamps use -1 as "not set", and the
 * derived durations return -1 when a needed timestamp is missing. The end reason starts as "none".
 * setCallEnded only fills it in while it is still "none", but setExplicitFailReason always
 * overwrites it. mapAnalyticsEvent converts a call event into the string used as its reason.
 */
package com.dortedex.lib.doorstation.analytics;

import androidx.annotation.Nullable;

import com.dortedex.lib.doorstation.DoorStationCallEvent;
import com.dortedex.lib.doorstation.DoorStationCallWarning;
import com.dortedex.lib.doorstation.DoorStationResource;
import com.dortedex.lib.multiview.analytics.AnalyticsVideoStreamCounter;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AnalyticsCallInfo {

    // Marks a timestamp that has not been recorded yet; also returned by the duration getters when
    // they cannot compute a value.
    private static final long NO_TIMESTAMP = -1;
    private final long callInitiated;
    @Nullable
    private final DoorStationResource doorStationResource;
    private long callAccepted;
    private long callEnded;
    private String callEndReason;
    private boolean hasUnlockedDoor;
    private boolean isCallSuccess;
    private boolean isMicEnabled;
    private int audioTransmissionRetries = 0;
    // Starts as the NotUsed value until setBluetoothInfo replaces it.
    private AnalyticsBluetoothInfo bluetoothInfo = AnalyticsBluetoothInfo.NotUsed.INSTANCE;
    private AnalyticsVideoStreamCounter analyticsVideoStreamCounter;

    // Without a resource, getDoorStationResource and getDoorStationWarning both return null.
    public AnalyticsCallInfo(long callInitiated) {
        this(callInitiated, null);
    }

    public AnalyticsCallInfo(long callInitiated, @Nullable DoorStationResource resource) {
        this.callInitiated = callInitiated;
        doorStationResource = resource;
        callAccepted = NO_TIMESTAMP;
        callEnded = NO_TIMESTAMP;
        callEndReason = "none";
        hasUnlockedDoor = false;
        isCallSuccess = false;
    }

    public long getCallInitiated() {
        return callInitiated;
    }

    public long getCallAccepted() {
        return callAccepted;
    }

    public void setCallAccepted(long callAccepted) {
        this.callAccepted = callAccepted;
    }

    public long getCallEnded() {
        return callEnded;
    }

    @Nullable
    public DoorStationResource getDoorStationResource() {
        return doorStationResource;
    }

    // The timestamp and success flag are always overwritten. The reason is taken only if none was
    // set before. Example: after setExplicitFailReason("x"), a call to setCallEnded(t,
    // "user_ended_call", false) keeps "x".
    public void setCallEnded(long timeStamp, String explicitReason, boolean isCallSuccess) {
        callEnded = timeStamp;
        if (callEndReason.equals("none")) {
            callEndReason = explicitReason;
        }
        this.isCallSuccess = isCallSuccess;
    }

    public void setAudioTransmissionRetries(int transmissionRetries) {
        audioTransmissionRetries = transmissionRetries;
    }

    public int getAudioTransmissionRetries() {
        return audioTransmissionRetries;
    }

    public boolean getMicEnabled() {
        return isMicEnabled;
    }

    public void setBluetoothInfo(AnalyticsBluetoothInfo bluetoothInfo) {
        this.bluetoothInfo = bluetoothInfo;
    }

    public AnalyticsBluetoothInfo getBluetoothInfo() {
        return bluetoothInfo;
    }

    public void setAnalyticsVideoStreamCounter(AnalyticsVideoStreamCounter counter) {
        this.analyticsVideoStreamCounter = counter;
    }

    public AnalyticsVideoStreamCounter getAnalyticsVideoStreamCounter() {
        return analyticsVideoStreamCounter;
    }

    // Measures from initiation to acceptance when accepted, otherwise to the end (a missed or
    // declined call), otherwise -1. Example: initiated 1000 and accepted 4000 gives 3000;
    // initiated 1000, never accepted and ended 9000 gives 8000.
    public long getRingingDuration() {
        if (callAccepted != NO_TIMESTAMP) {
            return callAccepted - callInitiated;
        } else if (callEnded != NO_TIMESTAMP) {
            return callEnded - callInitiated;
        }
        return NO_TIMESTAMP;
    }

    // Needs both acceptance and end. Example: accepted 4000 and ended 10000 gives 6000, while a
    // call that was never accepted gives -1.
    public long getCallDuration() {
        if (callAccepted != NO_TIMESTAMP && callEnded != NO_TIMESTAMP) {
            return callEnded - callAccepted;
        }
        return NO_TIMESTAMP;
    }

    public String getCallEndReason() {
        return callEndReason;
    }

    public boolean isCallSuccess() {
        return isCallSuccess;
    }

    public boolean hasUnlockedDoor() {
        return hasUnlockedDoor;
    }

    // Stores the passed value as is, so false clears an earlier unlock.
    public void pressedUnlockDoor(boolean unlockedDoor) {
        hasUnlockedDoor = unlockedDoor;
    }

    // Overwrites unconditionally, including a reason already stored by setCallEnded.
    public void setExplicitFailReason(String explicitFailReason) {
        callEndReason = explicitFailReason;
    }

    public void setMicEnabled(boolean enabled) {
        isMicEnabled = enabled;
    }

    @Nullable
    public DoorStationCallWarning getDoorStationWarning() {
        return doorStationResource != null ? doorStationResource.getWarning() : null;
    }

    // Enum constants not listed here map to "unknown". A null event throws NullPointerException,
    // as a switch on a null enum does.
    public static String mapAnalyticsEvent(DoorStationCallEvent callEvent) {
        switch (callEvent) {
            case ACCEPTED_BY_REMOTE:
                return "answered_by_other_device";
            case NO_ANSWER_BY_REMOTE:
                return "user_missed_call";
            case DECLINED_BY_USER:
                return "user_rejected_call";
            case HANG_UP_BY_USER:
                return "user_ended_call";
            case TIMEOUT_REACHED:
                return "user_missed_call_timeout_reached";
            case ABANDON_CALL:
                return "user_abandoned_call";
            case TERMINATED:
                return "call_terminated";
            default:
                return "unknown";
        }
    }

}
