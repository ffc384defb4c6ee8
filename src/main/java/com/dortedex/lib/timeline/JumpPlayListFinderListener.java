package com.dortedex.lib.timeline;

import java.util.List;

/**
 * Listener of the jump playlist searches: the timebox to search is reported through
 * onTimeboxFound, the events found in it (the stops a jump can land on) through
 * onJumpStopsFound together with the start time of the first stop (-1 when there is none).
 */
public abstract class JumpPlayListFinderListener implements EventFinder.EventFinderListener {

    @Override
    public void onPlaylistFound(List<EventDb> events) {
        long startTime = events == null || events.isEmpty() ? -1 : events.get(0).getStartTimeMillis();
        onJumpStopsFound(events, startTime);
    }

    public void onJumpStopsFound(List<EventDb> eventsToPlay, long startTime) {
    }
}
