/*
 * Publishes a JSON summary of the timeline's visible state as a view's content description when
 * the system property AXIS-ENABLE-METADATA-TEST is set. The summary includes the visible event
 * count, whether events are still loading, the label texts and key times in seconds. Outside that
 * mode every call returns at once.
 */
package com.dortedex.lib.timeline;

import android.view.View;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.TimeIntervalMarkers;
import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.content.UiTimebox;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class TestDebugSupport {

    private View lastTimelineView;
    private String lastJsonTag = "";
    private boolean activate;

    private static TestDebugSupport instance;

    private TestDebugSupport() {
        // Boolean.getBoolean reads a JVM system property and is true only when it equals "true";
        // this also enables AxisLog.
        if (Boolean.getBoolean("AXIS-ENABLE-METADATA-TEST")) {
            activate = true;
            AxisLog.setEnabled(true);
            AxisLog.d("TestDebugSupport is enabled");
        }
    }

    /**
     * Lazily created on first call and shared afterwards, so the property is read once per
     * process.
     */
    public static TestDebugSupport getInstance() {
        if (instance == null) {
            instance = new TestDebugSupport();
        }
        return instance;
    }

    public void updateViewTag(View view, TimeDefinition timeDefinition,
            TimeIntervalMarkers timeIntervalMarkers, Collection<UiTimebox> uiMonthTimeboxes,
            boolean focusOnStartPunch) {
        if (!activate) {
            return;
        }
        AxisLog.d("updateViewTag on timeline view in action.");
        JSONObject jsonObject = new JSONObject();
        try {
            collectEvents(jsonObject, uiMonthTimeboxes, timeDefinition);
            JSONArray timeList = new JSONArray();
            for(String labelTime : timeIntervalMarkers.getLabels()) {
                timeList.put(labelTime);
            }
            jsonObject.put("labelTimeList", timeList);

            // Only the interval is left as a long; the other times are cast to int seconds.
            jsonObject.put("visibleTimeIntervalSeconds", timeDefinition.getVisibleTimeIntervalMillis() / 1000);
            jsonObject.put("visibleEndTimeSeconds", (int)(timeDefinition.getVisibleEndTimeMillis() / 1000));
            jsonObject.put("centerTimeSeconds", (int)(timeDefinition.getCenterTimeMillis() / 1000));
            jsonObject.put("visibleStartTimeSeconds", (int)(timeDefinition.getVisibleStartTimeMillis() / 1000));
            // Both punch times are reported as 0 unless focusOnStartPunch is set.
            jsonObject.put("punchInTimeSeconds", focusOnStartPunch ? (int)(timeDefinition.getPunchInTimeMillis() / 1000) : 0);
            jsonObject.put("punchOutTimeSeconds", focusOnStartPunch ? (int)(timeDefinition.getPunchOutTimeMillis() / 1000) : 0);

            String jsonTag = jsonObject.toString();
            // Writing again only when the view or the JSON changed avoids redundant content
            // description updates on repeated redraws.
            if (lastTimelineView != view || !lastJsonTag.equals(jsonTag)) {
                view.setContentDescription(jsonTag);
                lastJsonTag = jsonTag;
                lastTimelineView = view;
                AxisLog.d("set timeline view content description " + lastJsonTag);
            } else {
                AxisLog.d("Skip timeline view set content description");
            }

        } catch (JSONException e) {
            AxisLog.w("JSONException");
            // A JSON failure leaves this fixed marker in place of the summary, and lastJsonTag is
            // not updated.
            view.setContentDescription("<Empty/>");
        }
    }

    /**
     * Skips timeboxes outside the visible range; a visible timebox that is not done marks loading
     * and its events are not counted, so the counter covers only finished timeboxes.
     */
    private void collectEvents(JSONObject jsonObject, Collection<UiTimebox> uiMonthTimeboxes, TimeDefinition timeDefinition) throws JSONException {
        boolean eventDataLoading = false;
        int visibleEventCounter = 0;
        for (UiTimebox uiTimebox : uiMonthTimeboxes) {
            if (!timeDefinition.isVisible(uiTimebox.start, uiTimebox.end)) {
                continue;
            }
            if (!uiTimebox.isDone()) {
                eventDataLoading = true;
                continue;
            }
            for (UiEvent uiEvent : uiTimebox.getUiEvents()) {
                if (timeDefinition.isVisible(uiEvent.start, uiEvent.end)) {
                    visibleEventCounter += 1;
                }
            }
        }

        jsonObject.put("eventStillLoading", eventDataLoading);
        jsonObject.put("visibleEventCounter", visibleEventCounter);
    }
}
