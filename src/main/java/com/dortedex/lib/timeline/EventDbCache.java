/*
 * LRU cache of event lists by string key, sized by the number of events in each list; an empty
 * list still counts as one.
 */
package com.dortedex.lib.timeline;

import android.util.LruCache;

import java.util.List;

public class EventDbCache extends LruCache<String, List<EventDb>> {

    public EventDbCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String timeboxGuid, List<EventDb> events) {
        if (events.size() > 0) {
            return events.size();
        }
        return 1;
    }
}
