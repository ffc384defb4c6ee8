package com.dortedex.lib.timeline.content;

import com.dortedex.lib.timeline.UiEventType;

/**
 * One event bar drawn on the timeline: its type (which sets its colour), its time span and the id
 * of the event it stands for.
 */
public class UiEvent {

    public final UiEventType type;
    public final long start;
    public final long end;
    public final String id;

    public UiEvent(UiEventType type, long start, long end, String id) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.id = id;
    }
}
