package com.dortedex.lib.timeline.content;

import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;

import java.util.Collections;
import java.util.List;

/**
 * A span of one timeline lane as drawn: its bounds, its loading status, the event bars it holds
 * and the lane it is drawn in. Status changes are reported to the attached listener.
 */
public class UiTimebox {

    public final long start;
    public final long end;

    private volatile TimeboxStatus status = TimeboxStatus.INIT;
    protected volatile List<UiEvent> uiEvents = Collections.emptyList();
    private volatile TimeboxStatusChangedListener timeboxStatusChangedListener;
    private int lane;
    private int numberOfLanes = 1;

    public UiTimebox(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public TimeboxStatus getStatus() {
        return status;
    }

    public boolean isDone() {
        return status == TimeboxStatus.DONE;
    }

    public List<UiEvent> getUiEvents() {
        return uiEvents;
    }

    public void setLaneInfo(int lane, int numberOfLanes) {
        this.lane = lane;
        this.numberOfLanes = numberOfLanes;
    }

    public int getLane() {
        return lane;
    }

    public int getNumberOfLanes() {
        return numberOfLanes;
    }

    public void setTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
        this.timeboxStatusChangedListener = listener;
    }

    /** Stops following this box; a box drawn only has nothing to stop. */
    public void cancel() {
    }

    protected void setStatus(TimeboxStatus status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
        TimeboxStatusChangedListener listener = timeboxStatusChangedListener;
        if (listener != null) {
            listener.onTimeboxStatusChanged(this);
        }
    }
}
