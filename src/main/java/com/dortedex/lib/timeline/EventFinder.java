/*
 * Looks up timeline events and timeboxes from an EventSource off the main thread and hands them
 * back through EventFinderListener callbacks. Scrub, playlist and export lookups share one
 * single-thread background executor and post their results to the main looper. Forward, backward
 * and next-playable lookups each get their own lazily created single-thread executor, and a new
 * request of one kind cancels the still-running task of that kind. Non-export playlist results are
 * cached under eventDbCacheLock, and timebox futures are recorded under timeBoxLock so cancel()
 * can interrupt them. cleanUp() drops pending main-thread callbacks and shuts every executor down;
 * bgExecutor is final and is not recreated afterwards.
 */
package com.dortedex.lib.timeline;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;
import com.dortedex.lib.timeline.content.UiTimebox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

class EventFinder {
    /**
     * An empty exclusion set: filterEvents drops only the types contained in the filter, so
     * passing this keeps every event.
     */
    static final Set<UiEventType> NO_FILTER = new HashSet<>();
    /**
     * Every future started by either fetchTimebox overload, guarded by timeBoxLock because callers
     * supply their own executors and may add from other threads.
     */
    private final List<Future<?>> timeboxFetchTasks = new ArrayList<>();
    /**
     * Shared by scrub, playlist and export lookups; being single-threaded, these run strictly in
     * submission order.
     */
    private final SafeExecutorService bgExecutor = new SafeExecutorService(Executors.newSingleThreadExecutor());
    private final Comparator<EventDb> comparator;
    private final EventSource eventSource;
    private final String identifier;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object timeBoxLock = new Object();

    /**
     * Created on first use by the lazyLoad methods and set back to null in cleanUp, so a later
     * request builds a fresh executor.
     */
    private SafeExecutorService nextPlayableEventFinderExecutor;
    private SafeExecutorService nextEventFinderExecutor;
    private SafeExecutorService previousEventFinderExecutor;

    /**
     * The most recent future of each kind, kept so the next request of the same kind or cancel()
     * can interrupt it.
     */
    private Future<?> nextEventFinderTask;
    private Future<?> previousEventFinderTask;
    private Future<?> nextPlayableFinderTask;

    private final Object eventDbCacheLock = new Object();
    private static final int NUMBER_OF_EVENTS_TO_CACHE = 400;
    /**
     * Maps a start/end/cameraRunning key to the event list found for it; it is replaced wholesale
     * if a put throws IllegalStateException.
     */
    private EventDbCache eventDbCache = new EventDbCache(NUMBER_OF_EVENTS_TO_CACHE);

    EventFinder(EventSource source, Comparator<EventDb> comparator) {
        this(source, comparator, source.getSerialNumber() + "_" + source.getVideoSource());
    }

    /**
     * The identifier gets a trailing space because it is used as a prefix in log lines such as
     * "Find next event to play.".
     */
    EventFinder(EventSource source, Comparator<EventDb> comparator, String identifier) {
        this.eventSource = source;
        this.comparator = comparator;
        this.identifier = identifier + " ";
    }

    /**
     * Removing all callbacks first keeps results that are already posted from reaching listeners
     * after teardown.
     */
    void cleanUp() {
        mainHandler.removeCallbacksAndMessages(null);

        if (nextEventFinderExecutor != null) {
            nextEventFinderExecutor.shutdown();
            nextEventFinderExecutor = null;
        }
        if (previousEventFinderExecutor != null) {
            previousEventFinderExecutor.shutdown();
            previousEventFinderExecutor = null;
        }
        if (nextPlayableEventFinderExecutor != null) {
            nextPlayableEventFinderExecutor.shutdown();
            nextPlayableEventFinderExecutor = null;
        }
        bgExecutor.shutdown();
    }

    /**
     * The forward flag is passed on as cameraRunning and picks which sampling window
     * findNextEventToPlay uses.
     */
    void findNextEventToPlayAsync(long timeMillis, long maxTimeStampMillis, long sampleTimeMillis, boolean forward,
                                  EventFinderListener listener) {
        // Cancels with interruption, so a lookup still in progress for an older time does not
        // deliver a stale event after this one.
        if (nextPlayableFinderTask != null) {
            nextPlayableFinderTask.cancel(true);
        }

        Future<?> task = lazyLoadExecutorNextPlayableEventFinder().submit(() -> {
            Thread.currentThread().setName("EventFinder nextPlayableFinderTask");
            EventDb nextEventToPlay = findNextEventToPlay(timeMillis, maxTimeStampMillis, sampleTimeMillis, forward);
            mainHandler.post(() -> listener.onEventToPlayFound(nextEventToPlay));
        });

        // If submit yields null, nextPlayableFinderTask keeps referring to the previous, now
        // cancelled future.
        if (task == null) {
            return;
        }

        nextPlayableFinderTask = task;
    }

    void findScrubEventFilteredAsync(long scrubTimeMillis, Set<UiEventType> filter, EventFinderListener listener) {
        bgExecutor.execute(() -> {
            Thread.currentThread().setName("EventFinder findScrubEventFilteredAsync");
            List<EventDb> events = TimelineUtil.getCurrentEvents(scrubTimeMillis, eventSource, comparator);
            // The filter lists types to exclude, so an empty set skips filtering altogether.
            if (!filter.isEmpty()) {
                events = filterEvents(events, filter);
            }
            // With a filter, events is already filtered and filtering again leaves it unchanged;
            // the first entry of the list returned by getCurrentEvents, in comparator order, is
            // taken.
            EventDb scrubEvent = events.isEmpty() ? null : filterEvents(events, filter).get(0);
            mainHandler.post(() -> listener.onScrubEventFound(scrubEvent));
        });
    }

    /**
     * Uses the shared background executor, so there is no cancelling of earlier playlist requests
     * here, unlike the forward and backward variants.
     */
    void findPlaylistFilteredAsync(long start, long end, boolean cameraRunning, Set<UiEventType> filter,
                                   EventFinderListener listener, boolean export) {
        bgExecutor.execute(() -> {
            Thread.currentThread().setName("EventFinder findPlaylistFilteredAsync");
            List<EventDb> events = getEventsInInterval(start, end, cameraRunning, export);

            if (!filter.isEmpty()) {
                events = filterEvents(events, filter);
            }

            List<EventDb> finalEvents = events;
            mainHandler.post(() -> listener.onPlaylistFound(finalEvents));
        });
    }

    /**
     * Backward counterpart of findForwardPlaylistFilteredAsync with its own executor and task, so
     * forward and backward lookups can run side by side.
     */
    void findBackwardPlaylistFilteredAsync(long start, long end, boolean cameraRunning, Set<UiEventType> filter,
                                           EventFinderListener listener, boolean export) {
        if (previousEventFinderTask != null) {
            previousEventFinderTask.cancel(true);
        }

        Future<?> task = lazyLoadExecutorPreviousEventFinder().submit(() -> {
            Thread.currentThread().setName("EventFinder previousEventFinderTask");
            List<EventDb> events = getEventsInInterval(start, end, cameraRunning, export);

            if (!filter.isEmpty()) {
                events = filterEvents(events, filter);
            }

            // Called directly on the executor thread rather than posted through mainHandler, so
            // the listener must not touch views here.
            listener.onPlaylistFound(events);
        });

        if (task == null) {
            return;
        }

        previousEventFinderTask = task;
    }

    void findForwardPlaylistFilteredAsync(long start, long end, boolean cameraRunning, Set<UiEventType> filter,
                                          EventFinderListener listener, boolean export) {
        if (nextEventFinderTask != null) {
            nextEventFinderTask.cancel(true);
        }

        Future<?> task = lazyLoadExecutorNextEventFinder().submit(() -> {
            Thread.currentThread().setName("EventFinder nextEventFinderTask");
            List<EventDb> events = getEventsInInterval(start, end, cameraRunning, export);

            if (!filter.isEmpty()) {
                events = filterEvents(events, filter);
            }

            // Like the backward variant, the result is delivered on the worker thread, not the
            // main thread.
            listener.onPlaylistFound(events);
        });

        if (task == null) {
            return;
        }

        nextEventFinderTask = task;
    }

    void findExportEventsAsync(long startTimestampMillis, long endTimestampMillis, EventFinderListener listener) {
        // A start of 0 counts as unset; for example start 0 or an end earlier than the start both
        // yield an empty list.
        if (startTimestampMillis == 0 ||
                endTimestampMillis < startTimestampMillis) {
            AxisLog.w("Trying to find export events with invalid or unset start/end times: " +
                    LogFormat.millisToString(startTimestampMillis) + " - " +
                    LogFormat.millisToString(endTimestampMillis));
            // Delivered synchronously on the caller's thread, before any background work is
            // queued.
            listener.onEventsToExportFound(Collections.emptyList());
            return;
        }

        bgExecutor.execute(() -> {
            Thread.currentThread().setName("EventFinder findExportEventsAsync");
            List<EventDb> events = findExportEvents(startTimestampMillis, endTimestampMillis);
            mainHandler.post(() -> listener.onEventsToExportFound(events));
        });
    }

    /**
     * Runs on the caller-supplied executor, not on this class's executors, so cleanUp does not
     * stop it; only cancel() reaches it through timeboxFetchTasks.
     */
    void fetchTimebox(long timeMillis, EventFinderListener listener, ExecutorService executor) {
        fetchTimebox(timeMillis, listener, new SafeExecutorService(executor));
    }

    void fetchTimebox(UiTimebox uiTimebox, float granularityMillis, EventFinderListener listener,
                      ExecutorService executor) {
        fetchTimebox(uiTimebox, granularityMillis, listener, new SafeExecutorService(executor));
    }

    void fetchTimebox(long timeMillis, EventFinderListener listener, SafeExecutorService executor) {
        Future<?> task = executor.submit(() -> {
            Thread.currentThread().setName("EventFinder fetchTimebox");
            // Wraps the single time into a one-element sorted set, since TimeboxDb.get takes a set
            // of times, and reports the first timebox found or null.
            List timeList = new ArrayList();
            timeList.add(timeMillis);
            List<TimeboxDb> timeboxes = TimeboxDb.get(new TreeSet(timeList), eventSource);
            listener.onTimeboxFound(timeboxes.isEmpty() ? null : timeboxes.get(0));
        });

        if (task == null) {
            return;
        }

        // The future is recorded after submit returns, so a cancel() racing with this call may
        // miss a task that has already started.
        synchronized (timeBoxLock) {
            removeDoneTimeboxTasks();
            timeboxFetchTasks.add(task);
        }
    }

    void fetchTimebox(UiTimebox uiTimebox, float granularityMillis, EventFinderListener listener,
                      SafeExecutorService executor) {
        Future<?> task = executor.submit(() -> {
            Thread.currentThread().setName("EventFinder fetchTimebox");
            TimeboxDb timeboxDb = TimeboxDb.get(
                    new Timebox(uiTimebox.start, uiTimebox.end, false, granularityMillis),
                    eventSource);
            listener.onTimeboxFound(timeboxDb);
        });

        if (task == null) {
            return;
        }

        synchronized (timeBoxLock) {
            removeDoneTimeboxTasks();
            timeboxFetchTasks.add(task);
        }
    }

    /**
     * Interrupts all recorded timebox fetches and the three per-kind lookups; the executors stay
     * alive and can take new work.
     */
    void cancel() {
        AxisLog.v(identifier);
        synchronized (timeBoxLock) {
            for (Future<?> future : timeboxFetchTasks) {
                future.cancel(true);
            }
        }

        if (nextEventFinderTask != null) {
            nextEventFinderTask.cancel(true);
        }
        if (previousEventFinderTask != null) {
            previousEventFinderTask.cancel(true);
        }
        if (nextPlayableFinderTask != null) {
            nextPlayableFinderTask.cancel(true);
        }
    }

    /**
     * Drops finished timebox futures; the caller must hold timeBoxLock.
     */
    private void removeDoneTimeboxTasks() {
        Iterator<Future<?>> iterator = timeboxFetchTasks.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isDone()) {
                iterator.remove();
            }
        }
    }

    Comparator<EventDb> getComparator() {
        return comparator;
    }

    /**
     * Asks TimelineUtil for the best match in the span, ranked by this finder's comparator; may
     * return null.
     */
    EventDb selectPrioritizedEventInSpan(long startTimestampMillis, long endTimestampMillis) {
        return TimelineUtil.getBestEventMatchInSpan(startTimestampMillis, endTimestampMillis, eventSource,
                comparator);
    }

    /**
     * Export queries always go to the event source; other queries are served from the cache when
     * the same start, end and cameraRunning were seen before.
     */
    private List<EventDb> getEventsInInterval(long start, long end, boolean cameraRunning, boolean export) {
        if (export) {
            return TimelineUtil.getNextEventsInSpan(start, end, cameraRunning, eventSource, comparator);
        }

        // The lookup and the insert are separate locked sections, so the slow query below runs
        // without holding the lock.
        String key = fetchEventCacheKey(start, end, cameraRunning);
        List<EventDb> events;
        synchronized (eventDbCacheLock) {
            events = eventDbCache.get(key);
        }

        if (events != null) {
            return events;
        }

        events = TimelineUtil.getNextEventsInSpan(start, end, cameraRunning, eventSource, comparator);

        synchronized (eventDbCacheLock) {
            // If the cache refuses the list, it is discarded and a new empty cache takes the
            // entry, dropping all older entries.
            try {
                eventDbCache.put(key, events);
            } catch (IllegalStateException e) {
                AxisLog.e("Error when putting " + events.size() + " events in the cache (new size: " +
                        eventDbCache.size() + ") - clearing the cache", e);
                eventDbCache = new EventDbCache(NUMBER_OF_EVENTS_TO_CACHE);
                eventDbCache.put(key, events);
            }
        }

        return events;
    }

    /**
     * Tries a window around timeMillis first, then falls back to the first event starting between
     * timeMillis and maxTimeStampMillis.
     */
    private EventDb findNextEventToPlay(long timeMillis, long maxTimeStampMillis, long sampleTimeMillis,
                                        boolean cameraRunning) {
        AxisLog.v(identifier + "Find next event to play.");

        long beginMillis;
        long endMillis;
        // Example with timeMillis 10000 and sampleTimeMillis 2000: forward searches 10001 to
        // 12001, otherwise 8000 to 12000, both sides of the current time.
        if (cameraRunning) {
            // Forward in time.
            beginMillis = timeMillis + 1;
            endMillis = beginMillis + sampleTimeMillis;
        } else {
            // Backward in time.
            beginMillis = timeMillis - sampleTimeMillis;
            endMillis = timeMillis + sampleTimeMillis;
        }

        EventDb eventNearTime = selectPrioritizedEventInSpan(beginMillis, endMillis);
        if (eventNearTime == null) {
            // Only reached when the window around the current time has no matching event.
            eventNearTime = findNextEventInSpan(timeMillis, maxTimeStampMillis, sampleTimeMillis, cameraRunning);
        }

        return eventNearTime;
    }

    /**
     * Export uses every event in the range, with entries sharing an id combined into one.
     */
    private List<EventDb> findExportEvents(long startTimeStampMillis, long endTimeStampMillis) {
        return mergeDuplicates(EventDb.getAllEventsBetween(startTimeStampMillis, endTimeStampMillis, eventSource));
    }

    /**
     * Finds the first event that starts between timestampMillis and maxTimeStampMillis, then
     * re-runs the prioritised selection in a window around that start, so a higher-ranked
     * overlapping event can win over the first one.
     */
    private EventDb findNextEventInSpan(long timestampMillis, long maxTimeStampMillis, long sampleTimeMillis,
                                        boolean cameraRunning) {
        long beginMillis;
        long endMillis;
        EventDb firstEventInSpan = TimelineUtil.findFirstEventWithStartTimeInSpan(timestampMillis, maxTimeStampMillis,
                eventSource);
        // Same window rules as findNextEventToPlay, but centred on the found event's start instead
        // of the requested time.
        if (firstEventInSpan != null) {
            if (cameraRunning) {
                // Forward in time.
                beginMillis = firstEventInSpan.getStartTimeMillis() + 1;
                endMillis = beginMillis + sampleTimeMillis;
            } else {
                // Backward in time.
                beginMillis = firstEventInSpan.getStartTimeMillis() - sampleTimeMillis;
                endMillis = firstEventInSpan.getStartTimeMillis() + sampleTimeMillis;
            }

            return selectPrioritizedEventInSpan(beginMillis, endMillis);
        }
        // Always null here: no event starts in the span.
        return firstEventInSpan;
    }

    /**
     * Keeps events whose UI type is not in the filter and preserves the input order.
     */
    private List<EventDb> filterEvents(List<EventDb> events, Set<UiEventType> filter) {
        List<EventDb> filteredEvents = new ArrayList<>();
        for (EventDb event : events) {
            if (!filter.contains(event.getUiEventType())) {
                filteredEvents.add(event);
            }
        }
        return filteredEvents;
    }

    /**
     * Events with the same id are folded together with mergeEvents; a third duplicate merges with
     * the already-merged entry.
     */
    private List<EventDb> mergeDuplicates(List<EventDb> events) {
        HashMap<String, EventDb> mergedEventMap = new HashMap<>();
        for (EventDb event : events) {
            if (mergedEventMap.containsKey(event.getId())) {
                EventDb existingEvent = mergedEventMap.get(event.getId());
                mergedEventMap.put(event.getId(), mergeEvents(event, existingEvent));
            } else {
                mergedEventMap.put(event.getId(), event);
            }
        }

        // The result follows HashMap iteration order, not the order of the input list or the
        // comparator.
        return new ArrayList<>(mergedEventMap.values());
    }

    /**
     * Widens both the original and the timeline span to cover both events; for originals 100-200
     * and 150-300 the result spans 100-300. Every other field comes from eventA, which
     * mergeDuplicates passes as the newer duplicate.
     */
    private EventDb mergeEvents(EventDb eventA, EventDb eventB) {
        long originalStart = Math.min(eventA.getOriginalStartTimeMillis(), eventB.getOriginalStartTimeMillis());
        long originalEnd = Math.max(eventA.getOriginalEndTimeMillis(), eventB.getOriginalEndTimeMillis());
        long timelineStart = Math.min(eventA.getStartTimeMillis(), eventB.getStartTimeMillis());
        long timelineEnd = Math.max(eventA.getEndTimeMillis(), eventB.getEndTimeMillis());

        return new EventDb(eventA.getId(), originalStart, originalEnd, timelineStart, timelineEnd,
                eventA.getUiEventType(), eventA.getTimeboxDb(), eventA.getMetadata(), eventA.getWidth(),
                eventA.getHeight(), eventA.getFrameRate());
    }

    /**
     * Not synchronized, so the field is read and set on the calling thread; after cleanUp() the
     * next call creates a new executor.
     */
    private SafeExecutorService lazyLoadExecutorNextEventFinder() {
        SafeExecutorService executor = nextEventFinderExecutor;

        if (executor == null) {
            executor =
                    new SafeExecutorService(Executors.newSingleThreadExecutor());
            nextEventFinderExecutor = executor;
        }

        return executor;
    }

    private SafeExecutorService lazyLoadExecutorPreviousEventFinder() {
        SafeExecutorService executor = previousEventFinderExecutor;

        if (executor == null) {
            executor =
                    new SafeExecutorService(Executors.newSingleThreadExecutor());
            previousEventFinderExecutor = executor;
        }

        return executor;
    }

    private SafeExecutorService lazyLoadExecutorNextPlayableEventFinder() {
        SafeExecutorService executor = nextPlayableEventFinderExecutor;

        if (executor == null) {
            executor =
                    new SafeExecutorService(Executors.newSingleThreadExecutor());
            nextPlayableEventFinderExecutor = executor;
        }

        return executor;
    }

    /**
     * Joins the three values with no separator, for example start 1000, end 2000 and true give
     * "10002000true".
     */
    private String fetchEventCacheKey(Long start, Long end, boolean cameraRunning) {
        return "" + start + end + cameraRunning;
    }

    /**
     * Every callback has an empty default, so a listener implements only the ones it needs; which
     * thread calls it depends on the method that was used.
     */
    interface EventFinderListener {
        default void onPlaylistFound(List<EventDb> events) {
        }

        default void onEventToPlayFound(EventDb event) {
        }

        default void onScrubEventFound(EventDb event) {
        }

        default void onEventsToExportFound(List<EventDb> events) {
        }

        default void onTimeboxFound(TimeboxDb timeboxDb) {
        }
    }
}
