package com.dortedex.lib.doorstation;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo;
import com.dortedex.lib.doorstation.analytics.DoorstationAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

/**
 * Keeps the one door-station call of the app and moves it through its states as the server's
 * events and the user's actions come in. A call that rings starts DoorStationNotificationService,
 * which brings up the call screen; a call that ends or fails stops it, is reported to analytics and
 * is let go.
 */
public class DoorStationCallManager {


    private static DoorStationCallManager instance;

    @Nullable
    private DoorStationCall currentCall;
    @Nullable
    private Context context;

    public static synchronized DoorStationCallManager getInstance() {
        if (instance == null) {
            instance = new DoorStationCallManager();
        }
        return instance;
    }

    @Nullable
    public synchronized DoorStationCall getCurrentCall() {
        return currentCall;
    }

    /**
     * Applies a server event to the calls: a call from a door station starts ringing unless another
     * call is under way; the other events end the call they are about. Returns whether the event
     * changed a call.
     */
    public synchronized boolean changeCallState(Context context, DoorStationResource resource,
                                                DoorStationCallEvent event) {
        this.context = context.getApplicationContext();
        DoorStationCall call = currentCall;
        boolean isThisCall = call != null && call.isActive() && call.getId().equals(resource.getId());
        switch (event) {
            case INITIATED_BY_REMOTE:
                if (call != null && call.isActive()) {
                    AxisLog.d("Door station call " + resource.getId() + " ignored, " +
                            (isThisCall ? "it already rings" : "another call is active"));
                    return false;
                }
                currentCall = new DoorStationCall(resource, System.currentTimeMillis());
                AxisLog.i("Door station call " + resource.getId() + " is ringing");
                DoorStationNotificationService.start(this.context);
                return true;
            case ACCEPTED_BY_REMOTE:
                return isThisCall && endCall(DoorStationCallEvent.ACCEPTED_BY_REMOTE, true);
            case NO_ANSWER_BY_REMOTE:
                return isThisCall && endCall(DoorStationCallEvent.NO_ANSWER_BY_REMOTE, false);
            case TERMINATED:
                return isThisCall && endCall(DoorStationCallEvent.TERMINATED, true);
            default:
                return false;
        }
    }

    /** The user answers the ringing call. */
    public synchronized void answerCall() {
        DoorStationCall call = currentCall;
        if (call == null || call.getState() != DoorStationCall.CallState.RINGING) {
            return;
        }
        call.getAnalyticsCallInfo().setCallAccepted(System.currentTimeMillis());
        call.setState(DoorStationCall.CallState.ONGOING);
    }

    /** The user declines the ringing call or hangs up the ongoing one. */
    public synchronized void dismissCall() {
        DoorStationCall call = currentCall;
        if (call == null || !call.isActive()) {
            return;
        }
        boolean ongoing = call.getState() == DoorStationCall.CallState.ONGOING;
        endCall(ongoing ? DoorStationCallEvent.HANG_UP_BY_USER : DoorStationCallEvent.DECLINED_BY_USER, ongoing);
    }

    /** The call screen went away while the call was still active. */
    public synchronized void abandonCall() {
        DoorStationCall call = currentCall;
        if (call != null && call.isActive()) {
            endCall(DoorStationCallEvent.ABANDON_CALL, call.getState() == DoorStationCall.CallState.ONGOING);
        }
    }

    /** The call can not go on, for the given reason. */
    public synchronized void failCall(String message) {
        DoorStationCall call = currentCall;
        if (call == null || !call.isActive()) {
            return;
        }
        AxisLog.e("Door station call failed: " + message);
        call.getAnalyticsCallInfo().setExplicitFailReason(message);
        finish(call, DoorStationCall.CallState.FAILED, message, false);
    }

    private boolean endCall(DoorStationCallEvent event, boolean success) {
        DoorStationCall call = currentCall;
        if (call == null) {
            return false;
        }
        finish(call, DoorStationCall.CallState.ENDED, AnalyticsCallInfo.mapAnalyticsEvent(event), success);
        return true;
    }

    private void finish(DoorStationCall call, DoorStationCall.CallState state, String reason, boolean success) {
        AnalyticsCallInfo info = call.getAnalyticsCallInfo();
        info.setCallEnded(System.currentTimeMillis(), reason, success);
        call.setState(state);
        call.getDoorStationResource().onCallEnded();
        DoorstationAnalyticsManager.getDoorstationAnalytics().logEndCall(info);
        if (context != null) {
            DoorStationNotificationService.stop(context);
        }
    }
}
