package com.dortedex.lib.timeline;

/**
 * Supplies the events of one timeline lane. fetch loads the timebox's events (e.g. from a server),
 * stores them and reports the outcome through the timebox.
 */
public interface TimeboxResource {

    void fetch(Timebox timebox);

    EventSource getEventSource();
}
