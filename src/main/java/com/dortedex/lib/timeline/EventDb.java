/*
 * Holds one timeline event row and moves it to and from the event table of a ContentResolver. The
 * row carries an id, original and current start/end times in milliseconds, the owning timebox, a
 * UI type, metadata, and width, height and frame rate. Static queries build selection strings over
 * start_time, end_time and timebox_id against the TimelineContract.EVENT URI, map every cursor row
 * through getEvents, and always close the cursor. Inserts go through toContentValues, one at a
 * time or in bulk. Every provider call is serialized on one static lock shared by all instances.
 */
package com.dortedex.lib.timeline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;
import com.dortedex.lib.timeline.content.UiEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class EventDb implements Comparable<EventDb> {

    /**
     * Shared by every EventDb so that queries and inserts from different threads never overlap.
     * getAllEventsBetween takes it only indirectly, once per timebox, so its combined result is
     * not gathered under a single hold.
     */
    private static final Object LOCK = new Object();

    /**
     * Half-width of the window around the timebox start that isStartTimeTruncated tests against.
     */
    private static final int TRUNKATE_MARGIN_MILLIS = 3000;

    private String id;
    /**
     * The original_* pair is kept next to the current start/end. getLengthMillis measures the
     * original pair, while toUiEvent exposes the current pair.
     */
    private long originalStartTimeMillis;
    private long originalEndTimeMillis;
    private long startTimeMillis;
    private long endTimeMillis;
    private TimeboxDb timeboxDb;
    private UiEventType uiEventType;
    private String metadata;
    private int width;
    private int height;
    private int frameRate;


    /**
     * Delegates to the full constructor with an empty metadata string.
     */
    public EventDb(final String id, final long originalStartTimeMillis, final long originalEndTimeMillis,
                    final long startTimeMillis, final long endTimeMillis, final UiEventType uiEventType,
                    final TimeboxDb timeboxDb, final int width, final int height, final int frameRate) {
        this(id, originalStartTimeMillis, originalEndTimeMillis, startTimeMillis,
                endTimeMillis, uiEventType, timeboxDb, "", width, height, frameRate);
    }

    /**
     * Takes the timebox first and the times as timestamp strings, each converted by toMillis, so
     * null becomes -1 and an empty string becomes the current time. Metadata is left empty.
     */
    public EventDb(final TimeboxDb timeboxDb, final String id, final String originalStartTimeMillis,
                    final String originalEndTimeMillis, final String startTimeMillis,
                    final String endTimeMillis, final UiEventType uiEventType, final int width,
                    final int height, final int frameRate) {
        this(id, toMillis(originalStartTimeMillis), toMillis(originalEndTimeMillis),
                toMillis(startTimeMillis), toMillis(endTimeMillis), uiEventType, timeboxDb,
                width, height, frameRate);
    }

    public EventDb(final String id, final long originalStartTimeMillis, final long originalEndTimeMillis,
                   final long startTimeMillis, final long endTimeMillis, final UiEventType uiEventType,
                   final TimeboxDb timeboxDb, final String metadata, final int width, final int height,
                   final int frameRate) {
        this.timeboxDb = timeboxDb;
        this.id = id;
        this.originalStartTimeMillis = originalStartTimeMillis;
        this.originalEndTimeMillis = originalEndTimeMillis;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.uiEventType = uiEventType;
        this.metadata = metadata;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /**
     * Returns every event of the timebox, in whatever order the provider yields them, or an empty
     * list when none match.
     */
    public static List<EventDb> getAll(final TimeboxDb timeboxDb) {
        synchronized (LOCK) {
            final ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            Cursor cursor = null;
            String selection = "timebox_id = ?";
            String[] arguments = new String[]{Integer.toString(timeboxDb.getId())};
            try {
                cursor = contentResolver.query(TimelineContract.EVENT.getContentUri(), null, selection, arguments, null);
                return getEvents(cursor, timeboxDb);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Selects events whose span contains timeMillis, with both ends inclusive: for start 100 and
     * end 200, a time of 200 matches and 201 does not.
     */
    public static List<EventDb> getAll(final long timeMillis, final TimeboxDb timeboxDb) {
        synchronized (LOCK) {
            final ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            Cursor cursor = null;
            String selection = "start_time <= ? " +
                    "AND end_time >= ? " +
                    "AND timebox_id = ? ";
            String[] arguments = new String[]{Long.toString(timeMillis), Long.toString(timeMillis),
                    Long.toString(timeboxDb.getId())};
            try {
                cursor = contentResolver.query(TimelineContract.EVENT.getContentUri(), null, selection, arguments, null);
                return getEvents(cursor, timeboxDb);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Finds the timeboxes through the keys TimelineUtil returns for the range and collects each
     * one's overlapping events. A timebox with no events yields null from getAllInInterval and is
     * skipped, so this returns an empty list, never null, when nothing is found.
     */
    static List<EventDb> getAllEventsBetween(final long startMS, final long endMS, EventSource eventSource) {
        Set<Long> timeboxKeys = TimelineUtil.findTimeboxStartTimeKeys(startMS, endMS, endMS);
        List<TimeboxDb> timeboxesAtEndTime = TimeboxDb.get(timeboxKeys, eventSource);
        List<EventDb> allEvents = new ArrayList<>();
        for (TimeboxDb timeboxDb : timeboxesAtEndTime) {
            List<EventDb> eventsInInterval = EventDb.getAllInInterval(startMS, endMS, timeboxDb);
            if (eventsInInterval != null) {
                allEvents.addAll(eventsInInterval);
            }
        }

        AxisLog.d("Found " + allEvents.size() + " events between " + startMS + " and " + endMS
                + " for source " + eventSource);
        return allEvents;
    }

    public static int save(List<EventDb> eventList) {
        synchronized (LOCK) {
            List<ContentValues> cvList = new ArrayList<>();
            for (EventDb eventDb : eventList) {
                ContentValues contentValues = eventDb.toContentValues();
                cvList.add(contentValues);
            }

            // toArray() without an argument yields Object[], so each element is cast into a
            // ContentValues[] sized to the list.
            Object[] array = cvList.toArray();
            ContentValues[] cvArray = new ContentValues[cvList.size()];
            for (int i = 0; i < array.length; i++) {
                cvArray[i] = (ContentValues) array[i];
            }
            final ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            // Returns the row count the provider reports for the bulk insert; an empty input list
            // sends an empty array.
            return contentResolver.bulkInsert(TimelineContract.EVENT.getContentUri(), cvArray);
        }
    }

    /**
     * Keeps events that overlap [from, to] by excluding those lying wholly before from or wholly
     * after to, so touching an end counts as overlapping. With from=100 and to=200, an event
     * 50–100 is kept because its end is not below 100, while 50–99 is dropped. Unlike the other
     * queries, this one returns null rather than an empty list when nothing matches.
     */
    public static List<EventDb> getAllInInterval(final long fromTimeMillis, final long toTimeMillis, final TimeboxDb timeboxDb) {
        synchronized (LOCK) {
            List<EventDb> eventsInInterval = new ArrayList<>();
            final ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            Cursor cursor = null;
            String selection = "NOT (start_time < ? AND end_time" +
                    " < ? ) AND NOT (start_time > ? AND end_time > ? )" +
                    " AND timebox_id = ? ";
            String[] arguments = new String[]{Long.toString(fromTimeMillis), Long.toString(fromTimeMillis), Long.toString(toTimeMillis),
                    Long.toString(toTimeMillis), Long.toString(timeboxDb.getId())};
            try {
                cursor = contentResolver.query(TimelineContract.EVENT.getContentUri(), null, selection, arguments, null);
                eventsInInterval = getEvents(cursor, timeboxDb);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (eventsInInterval.size() == 0) {
                AxisLog.v("No events found for time:" + LogFormat.millisToString(fromTimeMillis));
                eventsInInterval = null;
            }

            return eventsInInterval;
        }
    }

    /**
     * Returns the earliest event of the timebox that starts at or after atTimeMillis, using the
     * single-row URI with ascending start_time and taking the first row. Returns null when there
     * is no such event.
     */
    public static EventDb getFirst(TimeboxDb timeboxDb, long atTimeMillis) {
        synchronized (LOCK) {
            final ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            Cursor cursor = null;
            String selection = "timebox_id = ? AND start_time >= ? ";
            String[] arguments = new String[]{Integer.toString(timeboxDb.getId()), Long.toString(atTimeMillis)};
            try {
                cursor = contentResolver.query(TimelineContract.EVENT.getContentUriLimitOne(), null, selection, arguments, "start_time ASC");
                List<EventDb> events = getEvents(cursor, timeboxDb);
                if (events.isEmpty()) {
                    return null;
                } else {
                    return events.get(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Inserts this one event and returns false when the provider gives back a null URI.
     */
    public boolean save() {
        synchronized (LOCK) {
            final ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
            ContentValues contentValues = toContentValues();
            Uri insertUri = contentResolver.insert(TimelineContract.EVENT.getContentUri(), contentValues);
            if (insertUri == null) {
                AxisLog.e("Falied to insert event to content provider.");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The setters change only the in-memory object; nothing reaches the provider until save is
     * called.
     */
    public void setOriginalStartTimeMillis(long originalStartTimeMillis) {
        this.originalStartTimeMillis = originalStartTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public String getId() {
        return id;
    }

    public UiEventType getUiEventType() {
        return uiEventType;
    }

    public int getTimeboxId() {
        return timeboxDb.getId();
    }

    public TimeboxDb getTimeboxDb() {
        return timeboxDb;
    }

    public String getMetadata() {
        return metadata;
    }

    public long getOriginalStartTimeMillis() {
        return originalStartTimeMillis;
    }

    public long getOriginalEndTimeMillis() {
        return originalEndTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Computed from the original times, so moving start or end through the setters does not change
     * it.
     */
    public long getLengthMillis() {
        return originalEndTimeMillis - originalStartTimeMillis;
    }

    /**
     * Shared row mapper: a null or empty cursor gives an empty list, and the caller owns and
     * closes the cursor. getColumnIndexOrThrow throws IllegalArgumentException when a column is
     * absent.
     */
    private static List<EventDb> getEvents(Cursor cursor, TimeboxDb timeboxDb) {
        List<EventDb> events = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String guid = cursor.getString(cursor.getColumnIndexOrThrow("id"));

                long originalStartTime = cursor.getLong(cursor.getColumnIndexOrThrow("original_start_time"));
                long originalEndTime = cursor.getLong(cursor.getColumnIndexOrThrow("original_end_time"));
                long startTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
                long endTime = cursor.getLong(cursor.getColumnIndexOrThrow("end_time"));
                // ui_type is turned back with UiEventType.valueOf, so the text written by
                // toContentValues must be a name valueOf accepts, or the whole query throws.
                UiEventType uiEventType = UiEventType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("ui_type")));
                String jsonData = cursor.getString(cursor.getColumnIndexOrThrow("metadata"));

                int width = cursor.getInt(cursor.getColumnIndexOrThrow("width"));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow("height"));
                int frameRate = cursor.getInt(cursor.getColumnIndexOrThrow("frame_rate"));

                EventDb event = new EventDb(guid, originalStartTime, originalEndTime, startTime, endTime,
                        uiEventType, timeboxDb, jsonData, width, height, frameRate);
                events.add(event);
            }
            while (cursor.moveToNext());
        }
        return events;
    }

    /**
     * Built from the current start and end, not the original ones.
     */
    public UiEvent toUiEvent() {
        return new UiEvent(uiEventType, startTimeMillis, endTimeMillis, id);
    }

    /**
     * True when the event's current start lies strictly within 3000 ms on either side of its
     * timebox's start. With a timebox start of 10000, starts from 7001 to 12999 count, while 7000
     * and 13000 do not.
     */
    public boolean isStartTimeTruncated() {
        boolean isTruncated = false;
        AxisLog.v("timeboxDb start=" + LogFormat.millisToString(timeboxDb.getStartTimeMillis()) + ", event start=" + LogFormat.millisToString(getStartTimeMillis()));
        if (timeboxDb.getStartTimeMillis() - TRUNKATE_MARGIN_MILLIS < startTimeMillis &&
                startTimeMillis < timeboxDb.getStartTimeMillis() + TRUNKATE_MARGIN_MILLIS) {
            isTruncated = true;
        }
        return isTruncated;
    }

    /**
     * Returns -1 for null and the current wall-clock time for an empty string. Anything else goes
     * through TimelineUtil.parse3339Date, whose failures are not caught here.
     */
    public static long toMillis(String timestamp) {
        if (timestamp == null) {
            return -1;
        }
        if (timestamp.isEmpty()) {
            return System.currentTimeMillis();
        }
        return TimelineUtil.parse3339Date(timestamp).getTime();
    }

    /**
     * The column names must match those read back in getEvents. The timebox is stored only by its
     * id, and both the original and the current time pairs are written.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("timebox_id", timeboxDb.getId());
        values.put("original_start_time", originalStartTimeMillis);
        values.put("original_end_time", originalEndTimeMillis);
        values.put("start_time", startTimeMillis);
        values.put("end_time", endTimeMillis);
        values.put("ui_type", uiEventType.toString());
        values.put("metadata", metadata);
        values.put("width", width);
        values.put("height", height);
        values.put("frame_rate", frameRate);
        return values;
    }

    /**
     * Orders by start time, descending: if this event starts at 100 and the other at 200, the
     * result is positive, so sorting puts later events first. Every other field is ignored, so a
     * result of 0 does not imply equals.
     */
    @Override
    public int compareTo(EventDb eventDb) {
        return Long.valueOf(eventDb.startTimeMillis).compareTo(startTimeMillis);
    }


    @Override
    public String toString() {
        return "EventDb{" +
                "id='" + id + '\'' +
                ", originalStartTimeMillis=" + originalStartTimeMillis +
                ", originalEndTimeMillis=" + originalEndTimeMillis +
                ", startTimeMillis=" + startTimeMillis +
                ", endTimeMillis=" + endTimeMillis +
                ", timeboxDb=" + timeboxDb +
                ", uiEventType=" + uiEventType +
                ", metadata='" + metadata + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                '}';
    }

    /**
     * Compares every field, including the timebox, which is the same field set hashCode hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EventDb eventDb = (EventDb) o;
        return originalStartTimeMillis == eventDb.originalStartTimeMillis && originalEndTimeMillis == eventDb.originalEndTimeMillis && startTimeMillis == eventDb.startTimeMillis && endTimeMillis == eventDb.endTimeMillis && width == eventDb.width && height == eventDb.height && frameRate == eventDb.frameRate && Objects.equals(id, eventDb.id) && Objects.equals(timeboxDb, eventDb.timeboxDb) && uiEventType == eventDb.uiEventType && Objects.equals(metadata, eventDb.metadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, originalStartTimeMillis, originalEndTimeMillis, startTimeMillis, endTimeMillis, timeboxDb, uiEventType, metadata, width, height, frameRate);
    }
}
