package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Utility class containing helper functions for the timeline.
 */
public class TimelineUtil {

    private static final String FORMAT_3339 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String FORMAT_3339_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final int TIMEBOX_WIDTH_MILLIS = 4 * 60 * 60 * 1000;
    private static final int TIMEBOX_WIDTH_HOURS = TIMEBOX_WIDTH_MILLIS / 3600000;

    /**
     * Parses a date string, into a Date object.
     * @param strDate The date string.
     */
    public static Date parse3339Date(String strDate) {
        Date result = new Date();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_3339, Locale.US);
            sdf.setTimeZone(new SimpleTimeZone(0, "UTC"));
            return sdf.parse(strDate);
        }
        catch(ParseException ex) {
            // Keep at most three fractional digits and retry with the millisecond format
            int dot = strDate.lastIndexOf('.');
            String newDate = dot >= 0
                    ? strDate.substring(0, Math.min(dot + 4, strDate.length() - 1)) + "Z"
                    : strDate;
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_3339_WITH_MILLIS, Locale.US);
            sdf.setTimeZone(new SimpleTimeZone(0, "UTC"));
            try {
                result = sdf.parse(newDate);
            }
            catch(ParseException e) {
                AxisLog.e("Unable to parse date: " + newDate);
            }
        }
        return result;
    }

    /**
     * Searches for the first event with a start time within the given time interval
     * @param fromMillis Start milliseconds
     * @param toMillis End milliseconds
     * @param eventSource The instance that is the source of the data; camera or local
     * @return The first event found, or null if none.
     */
    public static EventDb findFirstEventWithStartTimeInSpan(long fromMillis, long toMillis, EventSource eventSource) {
        List<Long> timeboxStartTimes = findTimeboxStartTimes(fromMillis, toMillis);
        for(Long timeboxStartTime : timeboxStartTimes) {
            TimeboxDb timebox = TimeboxDb.get(timeboxStartTime, eventSource);
            if(timebox == null) {
                return null;
            }
            EventDb event = EventDb.getFirst(timebox, fromMillis);
            if (event != null && event.getStartTimeMillis() <= toMillis) {
                return event;
            }
        }
        return null;
    }

    /**
     * Gets the timebox start times between <code>fromMillis</code> and <code>toMillis</code>.
     * @param fromMillis Start milliseconds
     * @param toMillis End milliseconds
     * @param serverCurrentTimeMillis The current server time in milliseconds
     * @return Sorted set of timebox start times in milliseconds
     */
    public static Set<Long> findTimeboxStartTimeKeys(long fromMillis, long toMillis, long serverCurrentTimeMillis) {
        return new TreeSet<>(findTimeboxStartTimes(fromMillis, toMillis, serverCurrentTimeMillis));
    }

    /**
     * Searches for the event that matches the Comparator best in the time span.
     * @param fromMillis Start milliseconds
     * @param toMillis End milliseconds
     * @param eventSource The instance that is the source of the data; camera or local
     * @param comparator The comparator used for finding the best event match
     * @return The best event match found, or null if none
     */
    public static EventDb getBestEventMatchInSpan(long fromMillis, long toMillis,
                                                  EventSource eventSource, Comparator<EventDb> comparator) {
        List<Long> timeboxStartTimes = findTimeboxStartTimes(fromMillis, toMillis);
        List<EventDb> eventDbs = new ArrayList<>();
        for (Long timeboxStartTime : timeboxStartTimes) {
            TimeboxDb timebox = TimeboxDb.get(timeboxStartTime, eventSource);
            if (timebox == null) {
                continue;
            }
            List<EventDb> events = EventDb.getAllInInterval(fromMillis, toMillis, timebox);
            if (events != null) {
                eventDbs.addAll(events);
            }
        }
        if (eventDbs.isEmpty()) {
            return null;
        } else {
            eventDbs.sort(comparator);
            return eventDbs.get(0);
        }
    }

    /**
     * Get events that could be shown next in the time span
     * @param fromMillis Start milliseconds
     * @param toMillis End milliseconds
     * @param excludeStarted Whether to leave out events that start at or before <code>fromMillis</code>
     * @param eventSource The instance that is the source of the data; camera or local
     * @param comparator The comparator used for sorting the event list
     * @return List of events that could show up next
     */
    public static List<EventDb> getNextEventsInSpan(long fromMillis, long toMillis, boolean excludeStarted,
                                                        EventSource eventSource, Comparator<EventDb> comparator) {
        AxisLog.v("Get next event in span " + fromMillis + " " + toMillis);
        List<Long> timeboxStartTimes = findTimeboxStartTimes(fromMillis, toMillis);
        List<EventDb> eventDbs = new ArrayList<>();
        for(Long timeboxStartTime : timeboxStartTimes) {
            TimeboxDb timebox = TimeboxDb.get(timeboxStartTime, eventSource);
            if(timebox == null) {
                continue;
            }
            List<EventDb> events = EventDb.getAllInInterval(fromMillis, toMillis, timebox);
            if(events != null) {
                for (EventDb event : events) {
                    if(!excludeStarted || fromMillis < event.getStartTimeMillis()) {
                        eventDbs.add(event);
                    }
                }
            }
        }
        if(eventDbs.isEmpty()) {
            return eventDbs;
        }
        eventDbs.sort(comparator);
        return eventDbs;
    }

    /**
     * Gets current (ongoing) events in the time span
     * @param atMillis The time millisecond
     * @param eventSource The instance that is the source of the data; camera or local
     * @param comparator The comparator used for sorting the event list
     * @return List of events that are ongoing
     */
    public static List<EventDb> getCurrentEvents(long atMillis, EventSource eventSource, Comparator<EventDb> comparator) {
        List<Long> timeboxStartTimes = findTimeboxStartTimes(atMillis, atMillis);
        List<EventDb> eventDbs = new ArrayList<>();
        for(Long timeboxStartTime : timeboxStartTimes) {
            TimeboxDb timebox = TimeboxDb.get(timeboxStartTime, eventSource);
            if(timebox == null) {
                continue;
            }
            List<EventDb> events = EventDb.getAllInInterval(atMillis, atMillis, timebox);
            if(events != null) {
                for (EventDb event : events) {
                    if (atMillis > event.getStartTimeMillis() && atMillis < event.getEndTimeMillis()) {
                        eventDbs.add(event);
                    }
                }
            }
        }
        if(eventDbs.isEmpty()) {
            return eventDbs;
        }
        eventDbs.sort(comparator);
        return eventDbs;
    }

    /**
     * Finds the start time of the timebox.
     * @param atMillis The timestamp for which the timebox should be found
     * @return The start time of the timebox in milliseconds
     */
    public static long findTimeboxStart(long atMillis) {
        Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        startCal.setTimeInMillis(atMillis);
        startCal.set(Calendar.HOUR_OF_DAY, (startCal.get(Calendar.HOUR_OF_DAY) / TIMEBOX_WIDTH_HOURS)
                * TIMEBOX_WIDTH_HOURS);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        return startCal.getTimeInMillis();
    }

    private static List<Long> findTimeboxStartTimes(long fromMillis, long toMillis) {
        return findTimeboxStartTimes(fromMillis, toMillis, toMillis);
    }

    private static List<Long> findTimeboxStartTimes(long fromMillis, long toMillis, long serverCurrentTimeMillis) {
        List<Long> timeboxStartTimes = new ArrayList<>();
        long timeboxStart = findTimeboxStart(fromMillis);
        while (timeboxStart < toMillis && timeboxStart < serverCurrentTimeMillis) {
            timeboxStartTimes.add(timeboxStart);
            timeboxStart += TIMEBOX_WIDTH_MILLIS;
        }
        return timeboxStartTimes;
    }
}
