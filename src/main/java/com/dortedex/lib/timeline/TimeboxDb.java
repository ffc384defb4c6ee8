/*
 * Stores timeboxes as rows in a content provider reached through ContextInfo's context, and reads
 * them back. A row holds the start and end millis, the event source's serial number and video
 * source, and a partial flag. The static get methods look up a row in one of two ways: by a point
 * in time that falls inside [start_time, end_time), or by the exact four-column key in
 * UNIQUE_SELECTION. Either way, createTimeboxDb turns the row into an instance. save() looks for a
 * row with the same key and updates it; otherwise it inserts a new row and takes the id from the
 * returned URI. Every provider access is serialized on one class-wide LOCK, so save's
 * check-then-write cannot interleave with other calls made through this class.
 */
package com.dortedex.lib.timeline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TimeboxDb {
	/**
	 * Provider row id, read from column 0. It stays INIT_VALUE until the object is saved or is
	 * built from a row.
	 */
	private int id;
	private long startTimeMillis;
	private long endTimeMillis;
	private EventSource eventSource;
	private boolean partial;
	private static final int INIT_VALUE = -999;
	/**
	 * Four-column key of a timebox row. getCursor, update and delete all bind their arguments in
	 * the order start, end, serial number, video source.
	 */
	private static final String UNIQUE_SELECTION = "start_time" + "= ?" +
	" AND " + "end_time" + "= ?" +
	" AND " + "serial_number" + "= ?" +
	" AND " + "video_source" + "= ?";
	/**
	 * Static, so it is shared by every instance and every static method, not held per object.
	 */
	private final static Object LOCK = new Object();

	/**
	 * Takes start, end and partial from the Timebox. The id stays at the sentinel until save()
	 * finds or inserts a row.
	 */
	public TimeboxDb(Timebox timebox, EventSource eventSource){
		this.id = INIT_VALUE;
		this.startTimeMillis = timebox.start;
		this.endTimeMillis = timebox.end;
		this.eventSource = eventSource;
		this.partial = timebox.isPartial();
	}

	/**
	 * Used only by createTimeboxDb to rebuild an instance from a provider row.
	 */
	private TimeboxDb(final int id, final long startTimeMillis, final long endTimeMillis, final EventSource eventSource, final boolean partial){
		this.id = id;
		this.startTimeMillis = startTimeMillis;
		this.endTimeMillis = endTimeMillis;
		this.eventSource = eventSource;
		this.partial = partial;
	}

	/**
	 * Matches the row whose half-open range [start_time, end_time) contains startTimeMillis. For a
	 * row 0..14400000, a query of 0 matches and a query of 14400000 does not. The same value fills
	 * both of the first two placeholders. Returns null when nothing matches.
	 */
	public static TimeboxDb get(final long startTimeMillis, final EventSource eventSource){
		TimeboxDb timeboxDb = null;
		synchronized (LOCK) {
			try (Cursor cursor = getCursor("start_time" + " <= ?"
							+ " AND " + "end_time" + " > ? "
							+ "AND " + "serial_number" + " = ? "
							+ "AND " + "video_source" + " = ? ",
					startTimeMillis, startTimeMillis, eventSource.getSerialNumber(), eventSource.getVideoSource())) {
				if (cursor != null && cursor.moveToFirst()) {
					// More than one row containing the same instant throws IllegalStateException
					// rather than picking one.
					if (1 < cursor.getCount()) {
						throw new IllegalStateException("Timeboxes should be unique.");
					}
					timeboxDb =  createTimeboxDb(cursor);
				}
			}
		}
		return timeboxDb;
	}

	/**
	 * Each start time takes LOCK on its own, so the list is not one atomic snapshot. Times with no
	 * row are skipped, and an IllegalStateException from a duplicate propagates out.
	 */
	public static List<TimeboxDb> get(final Set<Long> startTimes, final EventSource eventSource){
		List<TimeboxDb> timeboxes = new ArrayList<>();
		for(long startTime : startTimes){
			TimeboxDb timeboxDb = get(startTime, eventSource);
			if(timeboxDb != null){
				timeboxes.add(timeboxDb);
			}
		}
		return timeboxes;
	}

	/**
	 * Exact-key lookup. If several rows match, only the first row of the cursor is returned.
	 */
	public static TimeboxDb get(final Timebox timebox, final EventSource eventSource){
		synchronized (LOCK) {
			try (Cursor cursor = getCursor(UNIQUE_SELECTION, timebox.start,
					timebox.end, eventSource.getSerialNumber(), eventSource.getVideoSource())) {
				if (cursor != null && cursor.moveToFirst()) {
					return createTimeboxDb(cursor);
				} else {
					AxisLog.d("Timebox not in content provider.");
					return null;
				}
			}
		}
	}

	/**
	 * Called only from save() while LOCK is held. It returns the number of rows changed. The
	 * selection is built from the current fields, so the setters decide which row is matched.
	 */
	private int update(final ContentValues values, final ContentResolver contentResolver) {
		String[] selectionArgs = new String[] {  Long.toString(startTimeMillis), Long.toString(endTimeMillis),
				eventSource.getSerialNumber(), Integer.toString(eventSource.getVideoSource())
		};

		return contentResolver.update(TimelineContract.TIMEBOX.getContentUri(),
				values, UNIQUE_SELECTION, selectionArgs);
	}

	/**
	 * Returns true after exactly one row is updated or a new row is inserted. If start or end was
	 * changed through a setter, the new key finds no row, so a new row is inserted and the row
	 * under the old key stays.
	 */
	public boolean save() {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("start_time", startTimeMillis);
			values.put("end_time", endTimeMillis);
			values.put("serial_number", eventSource.getSerialNumber());
			values.put("video_source", eventSource.getVideoSource());
			values.put("partial", partial ? 1 : 0);

			// Check to see that it is not already in content provider.
			boolean exists;
			try (Cursor cursor = getCursor(UNIQUE_SELECTION, startTimeMillis,
					endTimeMillis, eventSource.getSerialNumber(), eventSource.getVideoSource())) {
				// The assignment records whether a matching row exists and, if so, copies its id
				// from column 0.
				if (exists = cursor.moveToFirst()) {
					id = cursor.getInt(0);
				}
			}

			ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
			if (exists) {
				// Zero or several updated rows are both treated as failure.
				if (1 != update(values, contentResolver)) {
					AxisLog.e("Error updating Timebox in Content Provider.");
					return false;
				}
			} else {
				Uri insertedRow = contentResolver.insert(
						TimelineContract.TIMEBOX.getContentUri(), values);
				if (insertedRow == null) {
					AxisLog.e("Failed to insert timebox to content provider.");
					return false;
				}
				// The new row's id is the numeric last path segment of the returned URI; for
				// example, a URI ending in /42 gives 42.
				id = Integer.parseInt(insertedRow.getLastPathSegment());
			}
			return true;
		}
	}

	/**
	 * Binds four values in fixed order to whatever selection is passed in. A null projection
	 * returns every column and a null sort order leaves the order to the provider. Callers close
	 * the cursor with try-with-resources.
	 */
	private static Cursor getCursor(final String uniqueSelection, final long startTimeMillis,
									final long endTimeMillis, final String serialNumber, final int videoSource){
		return ContextInfo.getContext().getContentResolver().query(TimelineContract.TIMEBOX.getContentUri(), null,
				uniqueSelection, new String[]{ Long.toString(startTimeMillis),
						Long.toString(endTimeMillis),
						serialNumber, Integer.toString(videoSource) },null);
	}

	/**
	 * Deletes by the exact key built from the current fields, and succeeds only when exactly one
	 * row is removed.
	 */
	public boolean delete() {
		synchronized (LOCK) {
			String[] selectionArgs = new String[]{Long.toString(startTimeMillis), Long.toString(endTimeMillis),
					eventSource.getSerialNumber(), Integer.toString(eventSource.getVideoSource())};

			if (1 != ContextInfo.getContext().getContentResolver().delete(TimelineContract.TIMEBOX.getContentUri(),
					UNIQUE_SELECTION, selectionArgs)) {
				AxisLog.e("Failed to delete timebox from content provider.");
				return false;
			}

			return true;
		}
	}

	/**
	 * Removes this source's rows that end at or after the threshold. With a threshold of 1000, a
	 * row ending at 1000 goes and a row ending at 999 stays.
	 */
	public static void deleteAll(final long thresholdStartTimeMillis, final EventSource eventSource) {
		synchronized (LOCK) {
			int deletedRows = ContextInfo.getContext().getContentResolver().delete(
					TimelineContract.TIMEBOX.getContentUri(),
					"end_time" + " >= ? " +
							"AND " + "serial_number" + " = ? " +
							"AND " + "video_source" + " = ? ",
					new String[]{Long.toString(thresholdStartTimeMillis), eventSource.getSerialNumber(),
							Integer.toString(eventSource.getVideoSource())});
			AxisLog.d("Deleted " + deletedRows + " row(s) from time box database.");
		}
	}

	/**
	 * Works across all sources and in the opposite direction: it removes rows ending at or before
	 * the threshold.
	 */
	public static void deleteAll(final long thresholdStartTimeMillis) {
		synchronized (LOCK) {
			int deletedRows = ContextInfo.getContext().getContentResolver().delete(
					TimelineContract.TIMEBOX.getContentUri(),
					"end_time" + " <= ?",
					new String[]{Long.toString(thresholdStartTimeMillis)});

			AxisLog.d("Deleted " + deletedRows + " row(s) from time box database.");
		}
	}

	public static int deleteAll(final List<String> serialNumbers) {
		synchronized (LOCK) {
			// An empty list returns 0 without a query, which avoids an IN clause with no
			// placeholders.
			if (serialNumbers.isEmpty()) {
				return 0;
			}

			// Bind the serial numbers as arguments instead of putting them into the SQL text.
			String placeholders = TextUtils.join(",", Collections.nCopies(serialNumbers.size(), "?"));
			String[] selectionArgs = new String[serialNumbers.size()];
			for (int i = 0; i < selectionArgs.length; i++) {
				selectionArgs[i] = String.valueOf(serialNumbers.get(i));
			}

			int deletedRows = ContextInfo.getContext().getContentResolver().delete(
					TimelineContract.TIMEBOX.getContentUri(),
					"serial_number" + " IN (" + placeholders + ")", selectionArgs);
			AxisLog.d("Deleted " + deletedRows + " row(s) from time box database.");
			return deletedRows;
		}
	}

	/**
	 * Deletes every timebox row and returns how many were removed.
	 */
	public static int deleteAll() {
		synchronized (LOCK) {
			return ContextInfo.getContext().getContentResolver().delete(
					TimelineContract.TIMEBOX.getContentUri(), null, null);
		}
	}

	/**
	 * The setters change only this object. The provider sees the change only after save().
	 */
	public void setPartial(final boolean partial){
		this.partial = partial;
	}

	public int getId() {
		return id;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	public EventSource getEventSource() {
		return eventSource;
	}

	public void setEventSource(EventSource eventSource) {
		this.eventSource = eventSource;
	}

	public boolean isPartial(){
		return partial;
	}

	/**
	 * The id comes from column 0 and the other values by column name, where getColumnIndexOrThrow
	 * throws if a column is missing. Any nonzero partial value reads as true.
	 */
	private static TimeboxDb createTimeboxDb(Cursor cursor){
		int id = cursor.getInt(0);
		long startTimeMillis = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
		long endTimeMillis = cursor.getLong(cursor.getColumnIndexOrThrow("end_time"));
		String serialNumber = cursor.getString(cursor.getColumnIndexOrThrow("serial_number"));
		int videoSource = cursor.getInt(cursor.getColumnIndexOrThrow("video_source"));
		boolean partial = cursor.getInt(cursor.getColumnIndexOrThrow("partial")) != 0;
		return new TimeboxDb(id, startTimeMillis, endTimeMillis,
				new EventSource(serialNumber, videoSource), partial);
	}

	/**
	 * Includes id, so the same timebox hashes differently before save() (INIT_VALUE) and after it
	 * assigns a row id. Longs are folded by XOR of their two halves, and the booleans use
	 * 1231/1237, as Boolean.hashCode does.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (endTimeMillis ^ (endTimeMillis >>> 32));
		result = prime * result + id;
		result = prime * result + (partial ? 1231 : 1237);
		result = prime * result
				+ ((eventSource == null) ? 0 : eventSource.hashCode());
		result = prime * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
		return result;
	}

	/**
	 * Compares the same fields as hashCode, id included, so an unsaved copy never equals its
	 * stored row.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeboxDb other = (TimeboxDb) obj;
		if (endTimeMillis != other.endTimeMillis) {
			return false;
		}
		if (id != other.id){
			return false;
		}
		if (partial != other.partial){
			return false;
		}
		if (eventSource == null) {
			if (other.eventSource != null){
				return false;
			}
		} else if (!eventSource.equals(other.eventSource)){
			return false;
		}
		if (startTimeMillis != other.startTimeMillis) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the serial number and video source from eventSource, so it needs one to be set. The
	 * partial flag is not printed.
	 */
	@Override
	public String toString() {
		return "TimeboxDb [id=" + id + ", startTimeMillis="
				+ LogFormat.millisToString(startTimeMillis) + 
				", endTimeMillis=" + LogFormat.millisToString(endTimeMillis) + 
				", serialNumber=" + eventSource.getSerialNumber() +
				", videoSource=" + eventSource.getVideoSource() + "]";
	}
}
