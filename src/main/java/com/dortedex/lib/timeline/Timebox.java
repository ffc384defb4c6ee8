package com.dortedex.lib.timeline;

import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.content.UiTimebox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A timebox being loaded: four hours (usually) of one lane. It holds the events fetched for it,
 * turns them into event bars (joining bars of one type that lie closer than one pixel) and reports
 * its progress: loading, done or error. A partial box reaches past the current end of the
 * timeline and is fetched again later. Cancelling it runs the cancel listeners, which stop its
 * fetch.
 */
public class Timebox extends UiTimebox {

    private static final long TEN_MINUTES_MILLIS = 10 * 60 * 1000;

    private final boolean partial;
    private final float tenMinutesWidthInPixels;
    private volatile List<EventDb> events = Collections.emptyList();
    private final List<Runnable> cancelListeners = new CopyOnWriteArrayList<>();

    public Timebox(long start, long end, boolean partial, float tenMinutesWidthInPixels) {
        super(start, end);
        this.partial = partial;
        this.tenMinutesWidthInPixels = tenMinutesWidthInPixels;
    }

    public boolean isPartial() {
        return partial;
    }

    public List<EventDb> getEvents() {
        return events;
    }

    public void setEvents(List<EventDb> events) {
        this.events = events == null ? Collections.<EventDb>emptyList() : new ArrayList<>(events);
    }

    public void loading() {
        setStatus(TimeboxStatus.LOADING);
    }

    public void done() {
        setStatus(TimeboxStatus.DONE);
    }

    public void error() {
        setStatus(TimeboxStatus.ERROR);
    }

    public void addTimeboxCancelListener(Runnable listener) {
        cancelListeners.add(listener);
    }

    public void removeTimeboxCancelListeners() {
        cancelListeners.clear();
    }

    @Override
    public void cancel() {
        for (Runnable listener : cancelListeners) {
            listener.run();
        }
        cancelListeners.clear();
    }

    /**
     * Builds the event bars from the events, in start order. A bar is joined with the previous
     * one of the same type when the gap between them is narrower than one pixel.
     */
    public void createUiEvents() {
        List<EventDb> sorted = new ArrayList<>(events);
        sorted.sort((a, b) -> Long.compare(a.getStartTimeMillis(), b.getStartTimeMillis()));
        long onePixelMillis = tenMinutesWidthInPixels > 0 ? (long) (TEN_MINUTES_MILLIS / tenMinutesWidthInPixels) : 0;
        List<UiEvent> result = new ArrayList<>();
        UiEvent last = null;
        for (EventDb eventDb : sorted) {
            UiEvent uiEvent = eventDb.toUiEvent();
            if (last != null && last.type == uiEvent.type && uiEvent.start - last.end <= onePixelMillis) {
                last = new UiEvent(last.type, last.start, Math.max(last.end, uiEvent.end), last.id);
                result.set(result.size() - 1, last);
            } else {
                result.add(uiEvent);
                last = uiEvent;
            }
        }
        uiEvents = Collections.unmodifiableList(result);
    }
}
