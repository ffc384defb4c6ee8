package com.dortedex.lib.timeline;

/**
 * The time geometry of a timeline: which time sits at its center, how long a span its width
 * shows, where time ends (now) and starts, and the punch-in and punch-out times of an export. The
 * visible bound is the visible span widened by half of it on each side, the part whose timeboxes
 * are kept loaded.
 */
public class TimeDefinition {

    private long centerTimeMillis;
    private long visibleTimeIntervalMillis;
    private long startTimeBoundaryMillis;
    private long endTimeBoundaryMillis;
    private long punchInTimeMillis;
    private long punchOutTimeMillis;

    public TimeDefinition(long centerTimeMillis, long visibleTimeIntervalMillis,
                          long startTimeBoundaryMillis, long endTimeBoundaryMillis) {
        this.visibleTimeIntervalMillis = visibleTimeIntervalMillis;
        this.startTimeBoundaryMillis = startTimeBoundaryMillis;
        this.endTimeBoundaryMillis = endTimeBoundaryMillis;
        setCenterTimeMillis(centerTimeMillis);
    }

    public long getCenterTimeMillis() {
        return centerTimeMillis;
    }

    /** Sets the center, kept between the start and end boundaries; returns the value kept. */
    public long setCenterTimeMillis(long centerTimeMillis) {
        this.centerTimeMillis = Math.max(startTimeBoundaryMillis, Math.min(endTimeBoundaryMillis, centerTimeMillis));
        return this.centerTimeMillis;
    }

    public long getVisibleTimeIntervalMillis() {
        return visibleTimeIntervalMillis;
    }

    public void setVisibleTimeIntervalMillis(long visibleTimeIntervalMillis) {
        this.visibleTimeIntervalMillis = visibleTimeIntervalMillis;
    }

    public long getVisibleStartTimeMillis() {
        return centerTimeMillis - visibleTimeIntervalMillis / 2;
    }

    public long getVisibleEndTimeMillis() {
        return centerTimeMillis + visibleTimeIntervalMillis / 2;
    }

    public long getVisibleBoundStartMillis() {
        return Math.max(startTimeBoundaryMillis, getVisibleStartTimeMillis() - visibleTimeIntervalMillis / 2);
    }

    public long getVisibleBoundEndMillis() {
        return Math.min(endTimeBoundaryMillis, getVisibleEndTimeMillis() + visibleTimeIntervalMillis / 2);
    }

    public long getStartTimeBoundaryMillis() {
        return startTimeBoundaryMillis;
    }

    public long getEndTimeBoundaryMillis() {
        return endTimeBoundaryMillis;
    }

    public void setTimeBoundaries(long startTimeBoundaryMillis, long endTimeBoundaryMillis) {
        this.startTimeBoundaryMillis = startTimeBoundaryMillis;
        this.endTimeBoundaryMillis = endTimeBoundaryMillis;
        setCenterTimeMillis(centerTimeMillis);
    }

    public long getPunchInTimeMillis() {
        return punchInTimeMillis;
    }

    public void setPunchInTimeMillis(long punchInTimeMillis) {
        this.punchInTimeMillis = punchInTimeMillis;
    }

    public long getPunchOutTimeMillis() {
        return punchOutTimeMillis;
    }

    public void setPunchOutTimeMillis(long punchOutTimeMillis) {
        this.punchOutTimeMillis = punchOutTimeMillis;
    }

    /** Whether any part of the span [start, end] is on screen. */
    public boolean isVisible(long start, long end) {
        return end >= getVisibleStartTimeMillis() && start <= getVisibleEndTimeMillis();
    }
}
