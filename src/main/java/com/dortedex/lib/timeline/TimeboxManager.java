/*
 * Keeps the timeboxes drawn on a timeline, one lane per EventSource, each lane being a map from
 * start time to UiTimebox. updateUiTimeboxes gets the start-time keys that cover the visible range
 * from TimelineUtil and drops boxes whose keys have left view. It then, for every registered
 * TimeboxResource, creates a Timebox for each key not yet present and hands it to a
 * FetchTimeboxTask together with that resource. Lane order is the insertion order of the
 * LinkedHashMap, which getAllTimeboxes turns into lane indexes. Methods that walk or change the
 * lane maps are synchronized on this manager.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class TimeboxManager {

	private static final String TAG = "TimeboxManager";

	// One map of timeboxes, keyed by start time, per EventSource. Each
	// EventSource is one lane.
	private LinkedHashMap<EventSource, ConcurrentHashMap<Long, UiTimebox>> uiTimeboxMaps = new LinkedHashMap<>();

	/**
	 * Re-adding a resource for an existing source replaces the old one but keeps its original
	 * position.
	 */
	private LinkedHashMap<EventSource, TimeboxResource> timeboxResources = new LinkedHashMap<>();
	/**
	 * Attached to every Timebox created here and detached whenever a box is cancelled or removed.
	 */
	private TimeboxStatusChangedListener onTimeboxStatusChangedListener;

	public TimeboxManager(final TimeboxStatusChangedListener onTimeboxStatusChangedListener) {
		this.onTimeboxStatusChangedListener = onTimeboxStatusChangedListener;
	}

	/**
	 * Creates no lane. A lane map appears only the first time addMissingTimeboxes runs for this
	 * source.
	 */
	public void addTimeboxResource(final TimeboxResource timeboxResource){
		timeboxResources.put(timeboxResource.getEventSource(), timeboxResource);
	}

	/**
	 * Boxes are cancelled and the lane dropped before the resource itself is removed.
	 */
	public void removeTimeboxResource(final EventSource eventSource){
		removeTimeboxes(eventSource);
		timeboxResources.remove(eventSource);
	}

	public int getNumberOfTimeboxResources(){
		return timeboxResources.size();
	}

	/**
	 * Updates the visible timeboxes based on the current visible time limits.
	 * Will calculate when there need to be new timeboxes added and will then call addMissingTimeboxes().
	 * 
	 * @param timeDefinition The TimeDefinition object from TimeView.
	 * @param widthOfTenMinutesInPixels The width of ten minutes in the TimeView.
	 * @param autoFetchBorderTimeboxes Passed on as the auto fetch flag of new timeboxes.
	 * @param replaceBorderTimeboxes If true, will replace border timeboxes with new fetch from server.
	 * @param keepOutOfBounds If true timeboxes stays loaded and will not be removed.
	 */
	public void updateUiTimeboxes(final TimeDefinition timeDefinition, final float widthOfTenMinutesInPixels,
								  final boolean autoFetchBorderTimeboxes, final boolean replaceBorderTimeboxes,
								  boolean keepOutOfBounds){
		// With no resources, even out-of-bound removal is skipped.
		if (timeboxResources.isEmpty()) {
			return;
		}

		// One key set is computed and shared by every lane.
		Set<Long> timeboxKeys = TimelineUtil.findTimeboxStartTimeKeys(timeDefinition.getVisibleBoundStartMillis(),
				timeDefinition.getVisibleBoundEndMillis(), timeDefinition.getEndTimeBoundaryMillis());

		// Remove timeboxes out of bounds.
		if(!keepOutOfBounds) {
			// Removal covers every lane and happens before any new boxes are added.
			removeTimeboxesOutOfBound(timeboxKeys);
		}
		for(Map.Entry<EventSource, TimeboxResource> timeboxResource : timeboxResources.entrySet()){
			addMissingTimeboxes(timeboxKeys, widthOfTenMinutesInPixels, timeDefinition.getEndTimeBoundaryMillis(),
					autoFetchBorderTimeboxes, replaceBorderTimeboxes, timeboxResource.getValue().getEventSource());
		}
	}

	/**
	 * A box's lane index is its lane's position in uiTimeboxMaps, and the total counts empty lanes
	 * too. With lanes A, B and C, boxes in B get (1, 3). This call modifies the boxes themselves.
	 */
	public synchronized Collection<UiTimebox> getAllTimeboxes(){
		ArrayList<UiTimebox> returnBoxes = new ArrayList<>();

		// Run through all ConcurrentHashMaps and set the lane info of each timebox.
		int currentChannel = 0;
		for (ConcurrentHashMap<Long, UiTimebox> uiTimeboxMap : uiTimeboxMaps.values()) {
			for(UiTimebox uiTimebox : uiTimeboxMap.values()) {
				uiTimebox.setLaneInfo(currentChannel, uiTimeboxMaps.size());
				returnBoxes.add(uiTimebox);
			}
			currentChannel++;
		}

		return returnBoxes;
	}

	/**
	 * Returns the first box in the lane whose closed range contains the time. Two adjacent boxes
	 * both contain their shared edge, for example 14400000 for 0..14400000 and 14400000..28800000.
	 * ConcurrentHashMap iteration order is unspecified, so either box may be returned.
	 */
	public synchronized UiTimebox getTimebox(final long timeMillis, final EventSource eventSource){
		if (uiTimeboxMaps.get(eventSource) != null) {
			for(UiTimebox uiTimebox : uiTimeboxMaps.get(eventSource).values()){
				if(isTimeboxOverlapping(uiTimebox, timeMillis)){
					return uiTimebox;
				}
			}
		}
		return null;
	}
	
	/**
	 * Clears the list of timeboxes and removes any listeners.
	 */
	public synchronized void clearTimeboxes(){
		// The lane maps are emptied but kept, so getAllTimeboxes still counts them in the lane
		// total. The resources are removed entirely.
		AxisLog.i(TAG, "Cancelling all timeboxes.");
		for (ConcurrentHashMap<Long, UiTimebox> uiTimeboxMap : uiTimeboxMaps.values()) {
			for (UiTimebox uiTimebox : uiTimeboxMap.values()) {
				uiTimebox.cancel();
				uiTimebox.setTimeboxStatusChangedListener(null);
			}

			uiTimeboxMap.clear();
		}

		timeboxResources.clear();
	}

	/**
	 * Checks whether the given point in time lies within the timebox.
	 * 
	 * @param currentBox The timebox to check.
	 * @param intermediaryPoint The timestamp to check.
	 * @return Boolean.
	 */
	public boolean isTimeboxOverlapping(final UiTimebox currentBox, final long intermediaryPoint) {
		// Both ends are inclusive, unlike TimeboxDb.get(long, EventSource), which excludes
		// end_time.
		return !(intermediaryPoint < currentBox.start ||
				intermediaryPoint > currentBox.end);
	}

	/**
	 * Works on a single source with autoFetch forced on. A TreeSet copy makes the keys get
	 * processed in ascending order.
	 */
	public void fetchTimebox(final long visibleBoundStartTimeMillis, final long visibleBoundEndTimeMillis,
							 final long endTimeBoundaryMillis, final float tenMinutesWidthInPixels,
							 final boolean replaceBorderTimeboxes, final EventSource eventSource){
		Set<Long> timeboxKeys = TimelineUtil.findTimeboxStartTimeKeys(visibleBoundStartTimeMillis, visibleBoundEndTimeMillis, endTimeBoundaryMillis);
		TreeSet<Long> missingTimeboxesSet = new TreeSet<>(timeboxKeys);

		addMissingTimeboxes(missingTimeboxesSet, tenMinutesWidthInPixels,
				endTimeBoundaryMillis, true, replaceBorderTimeboxes, eventSource);
	}
	
	/**
	 * Adds missing timeboxes using FetchTimeboxTask.
	 * 
	 * @param startTimeMillisSet Set of Time stamps to be used.
	 * @param tenMinutesWidthInPixels The width of ten minutes in pixels.
	 * @param endTimeBoundaryMillis The time stamp for the end TimeBoundary
	 * @param replaceBorderTimeboxes If true the timebox will be replaced by a new fetch from server.
	 */
	private synchronized void addMissingTimeboxes(final Set<Long> startTimeMillisSet,
												  final float tenMinutesWidthInPixels,
											      final long endTimeBoundaryMillis,
												  final boolean autoFetch,
											      final boolean replaceBorderTimeboxes,
												  final EventSource eventSource) {

		// Creates the lane map for this source if it does not exist yet.
		ConcurrentHashMap<Long, UiTimebox> uiTimeboxesMap = getTimeBoxMap(eventSource);
		for (long startTimeMillis : startTimeMillisSet) {
			// All timeboxes should be 4 hours long, so 4 * 3600 * 1000 = 14400000
			long endTimeMillis = startTimeMillis + TimelineUtil.TIMEBOX_WIDTH_MILLIS;
			boolean borderTimebox = false;
			// A box is a border box when it ends after the boundary; for example, start 0 gives
			// end 14400000, which is a border box when the boundary is 10000000.
			if(endTimeBoundaryMillis < endTimeMillis){
				borderTimebox = true;
			}

			// Adds missing boxes  or border boxes if asked for
			if(!uiTimeboxesMap.containsKey(startTimeMillis) ||
					(replaceBorderTimeboxes && borderTimebox)) {
				Timebox newTimebox = new Timebox(startTimeMillis, endTimeMillis,
						borderTimebox, tenMinutesWidthInPixels);
				newTimebox.setTimeboxStatusChangedListener(onTimeboxStatusChangedListener);
				UiTimebox replacedTimebox = uiTimeboxesMap.put(startTimeMillis, newTimebox);
				if (replacedTimebox != null) {
					replacedTimebox.cancel();
					replacedTimebox.setTimeboxStatusChangedListener(null);
				}

				// Do not autoFetch if we are replacing border timeboxes.
				boolean fetchNow = autoFetch;
				// Replacement mode turns off immediate fetching for every box created in this
				// call, not only for border boxes.
				if(replaceBorderTimeboxes){
					fetchNow = false;
				}

				TimeboxResource timeboxResource = timeboxResources.get(eventSource);
				// Without a resource, the new box stays in the lane and is never fetched; the only
				// effect is an error log.
				if(timeboxResource != null) {
					FetchTimeboxTask fetchTimeboxTask = new FetchTimeboxTask();
					fetchTimeboxTask.fetchTimebox(timeboxResource, newTimebox, fetchNow);
				} else {
					AxisLog.e("Fetch timebox for " + eventSource.getSerialNumber() + " " + eventSource.getVideoSource() + " could not be found");
				}
			}
		}
	}

	/**
	 * Boxes whose start key is no longer visible are cancelled and detached in every lane. They
	 * are removed through the iterator, which ConcurrentHashMap permits while iterating.
	 */
	private synchronized void removeTimeboxesOutOfBound(Set<Long> timeboxKeys){
		for( ConcurrentHashMap<Long, UiTimebox> uiTimeboxMap : uiTimeboxMaps.values()) {
			for (Iterator<Map.Entry<Long, UiTimebox>> iterator = uiTimeboxMap.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry<Long, UiTimebox> uiTimeboxEntry = iterator.next();
				long startTimeMillis = uiTimeboxEntry.getKey();
				UiTimebox uiTimebox = uiTimeboxMap.get(startTimeMillis);
				if (!timeboxKeys.contains(startTimeMillis) && uiTimebox != null) {
					uiTimebox.cancel();
					uiTimebox.setTimeboxStatusChangedListener(null);
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Removing the lane first shifts the lane index of every later lane down by one in
	 * getAllTimeboxes.
	 */
	private synchronized void removeTimeboxes(EventSource eventSource){
		ConcurrentHashMap<Long, UiTimebox> uiTimeboxMap = uiTimeboxMaps.remove(eventSource);
		if(uiTimeboxMap == null){
			return;
		}

		for (Iterator<Map.Entry<Long, UiTimebox>> iterator = uiTimeboxMap.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<Long, UiTimebox> uiTimeboxEntry = iterator.next();
			long startTimeMillis = uiTimeboxEntry.getKey();	
			UiTimebox uiTimebox = uiTimeboxMap.get(startTimeMillis);
			if (uiTimebox != null) {
				uiTimebox.cancel();
				uiTimebox.setTimeboxStatusChangedListener(null);
				iterator.remove();
			}
		}	
	}

	/**
	 * Creates a lane lazily, adding it at the end of the lane order.
	 */
	private synchronized ConcurrentHashMap<Long, UiTimebox> getTimeBoxMap(EventSource eventSource){
		if(uiTimeboxMaps.get(eventSource) == null){
			uiTimeboxMaps.put(eventSource, new ConcurrentHashMap<Long, UiTimebox>());
		}

		return uiTimeboxMaps.get(eventSource);
	}
}
