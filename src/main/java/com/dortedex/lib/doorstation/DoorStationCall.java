/*
 * Holds a call's state, its door-station resource and its analytics record, and tells each
 * registered listener when the state changes. Only setState, which is package-private, changes the
 * state, and it announces the change to the listeners on the calling thread. Listeners may be
 * added or removed while a change is being announced.
 */
package com.dortedex.lib.doorstation;

import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One door-station call: it rings, is answered (ongoing), and ends, or fails. Listeners hear of
 * every change of state. DoorStationCallManager moves it from one state to the next.
 */
public class DoorStationCall {

    public enum CallState {
        RINGING,
        ONGOING,
        ENDED,
        FAILED
    }

    public interface DoorStationCallStateListener {
        void onDoorStationCallStateChanged(CallState state);
    }

    private final DoorStationResource doorStationResource;
    private final AnalyticsCallInfo analyticsCallInfo;
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener that removes itself inside its
     * callback does not break the loop in setState.
     */
    private final List<DoorStationCallStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile so getState and isActive see the newest state from threads other than the one that
     * called setState; every call starts out ringing.
     */
    private volatile CallState state = CallState.RINGING;

    DoorStationCall(DoorStationResource doorStationResource, long callInitiatedMillis) {
        this.doorStationResource = doorStationResource;
        this.analyticsCallInfo = new AnalyticsCallInfo(callInitiatedMillis, doorStationResource);
    }

    public CallState getState() {
        return state;
    }

    public DoorStationResource getDoorStationResource() {
        return doorStationResource;
    }

    public AnalyticsCallInfo getAnalyticsCallInfo() {
        return analyticsCallInfo;
    }

    public String getId() {
        return doorStationResource.getId();
    }

    public boolean isActive() {
        return state == CallState.RINGING || state == CallState.ONGOING;
    }

    public void addListener(DoorStationCallStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DoorStationCallStateListener listener) {
        listeners.remove(listener);
    }

    void setState(CallState newState) {
        // Setting the state it already has, e.g. ENDED after ENDED, notifies no one.
        if (state == newState) {
            return;
        }
        state = newState;
        for (DoorStationCallStateListener listener : listeners) {
            listener.onDoorStationCallStateChanged(newState);
        }
    }
}
