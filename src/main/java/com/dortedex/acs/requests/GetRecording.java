/*
 * Asks the server for the recordings of one camera within a time window and turns each reply entry
 * into a Recording. The constructor turns the Timebox start and end milliseconds into UTC
 * "yyyy-MM-dd HH:mm:ss" strings once. createRequest puts these strings into the request body, and
 * parseResponse reuses them only in log messages. Each recording's timestamps come back in the
 * same API format and are rewritten into the "yyyy-MM-dd'T'HH:mm:ss'Z'" form before being stored.
 * The two formatters are instance fields, so their time zones are set per object in the
 * constructor.
 */
package com.dortedex.acs.requests;

import androidx.annotation.NonNull;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.System;
import com.dortedex.acs.video.playback.timeline.Recording;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.media.data.ResolutionUtils;
import com.dortedex.lib.timeline.Timebox;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecording extends BaseAcsRequest implements Callable<List<Recording>> {

    private static final String API_URL_GET_RECORDINGS = "Acs/Api/RecordingFacade/GetRecordings";

    private static final String SEQUENCE_ID = "SequenceId";
    private static final String SEQUENCE_ID_ID = "Id";

    private static final String CAMERA_ID = "CameraId";
    private static final String CAMERA_ID_ID = "Id";

    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";

    private static final String SEQUENCE_START_TIME = "SequenceStartTime";

    private static final String JSON_CAMERA_IDS = "cameraIds";
    private static final String JSON_ID = "Id";

    private static final String JSON_INTERVAL = "interval";
    private static final String JSON_RANGE = "range";

    private static final String JSON_START_INDEX = "StartIndex";
    private static final String JSON_NBR_OF_ELEMENTS = "NumberOfElements";

    private static final String JSON_START_TIME = "StartTime";
    private static final String JSON_STOP_TIME = "StopTime";

    private static final String IS_ONGOING = "IsOngoing";
    private static final String RECORDING_TRIGGER = "RecordingTrigger";

    private static final String RECORDINGS = "Recordings";
    private static final String RESOLUTION = "Resolution";
    private static final String RESOLUTION_SPLITTER = "x";

    private static final String VIDEO_ENCODING = "VideoEncoding";
    private static final String FRAMERATE = "FrameRate";
    private static final String AUDIO_FORMAT = "AudioFormat";
    private static final String TRIGGER_TIME = "TriggerTime";

    /**
     * Format of the timestamps both sent to and received from the server. It must be in UTC before
     * any format or parse call, which the constructor ensures.
     */
    private final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.US);
    private final SimpleDateFormat timelineDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'" +
            "HH:mm:ss'Z'", Locale.US);

    private final Camera camera;
    private final String startTime;
    private final String stopTime;

    public GetRecording(JsonClient client, System system, Timebox timebox, Camera camera) {
        super(client, system);
        this.camera = camera;
        // The time zone is set before the two format calls below. Moving it after them would
        // render startTime and stopTime in the device's default zone.
        apiDateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
        startTime = apiDateFormat.format(new Date(timebox.start));
        stopTime = apiDateFormat.format(new Date(timebox.end));
        // Only parseRecording uses this formatter, so setting its zone here, after the window
        // strings are built, is enough.
        timelineDateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }

    @Override
    public List<Recording> call() throws Exception {
        JsonRequest request = createRequest();
        JSONObject response = sendRequest(request);
        AxisLog.d("Get Recording response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        JSONObject jsonBody = buildRecordingRequest(camera.getCameraId(), startTime,
                stopTime);
        return JsonRequest.createPostRequest(jsonBody, createUrl(API_URL_GET_RECORDINGS),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Produces {"cameraIds":[{"Id":cameraId}], "interval":{"StartTime":...,"StopTime":...},
     * "range":{"StartIndex":0,"NumberOfElements":Integer.MAX_VALUE}}. The range asks for the whole
     * result from the first element with no paging limit. A failing put is logged and the partial
     * object is returned.
     */
    private static JSONObject buildRecordingRequest(String cameraId, String startTime,
                                                    String stopTime) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject cameraIdJson = new JSONObject();
        JSONArray camerasArray = new JSONArray();
        JSONObject intervalJson = new JSONObject();
        JSONObject rangeJson = new JSONObject();
        try {
            cameraIdJson.put(JSON_ID, cameraId);
            camerasArray.put(cameraIdJson);
            jsonRequest.put(JSON_CAMERA_IDS, camerasArray);

            intervalJson.put(JSON_START_TIME, startTime);
            intervalJson.put(JSON_STOP_TIME, stopTime);
            jsonRequest.put(JSON_INTERVAL, intervalJson);

            rangeJson.put(JSON_START_INDEX, 0);
            rangeJson.put(JSON_NBR_OF_ELEMENTS, Integer.MAX_VALUE);
            jsonRequest.put(JSON_RANGE, rangeJson);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }

        AxisLog.d("Recording request: " + jsonRequest.toString());
        return jsonRequest;
    }

    @Override
    List<Recording> parseResponse(JSONObject response) throws JSONException {
        List<Recording> recordings = new ArrayList<>();
        if (response == null) {
            return recordings;
        }
        try {
            JSONArray array = response.getJSONArray(RECORDINGS);
            for (int i = 0; i < array.length(); i++) {
                try {
                    recordings.add(parseRecording(array.getJSONObject(i)));
                } catch (JSONException|ParseException e) {
                    AxisLog.d("Failed to parse recording for camera: " + camera.getCameraId() + " " +
                            "within: " + startTime + " to " + stopTime + ".", e);
                }
            }
        } catch (JSONException e) {
            return recordings;
        }

        return recordings;
    }

    @NonNull
    private Recording parseRecording(JSONObject recording) throws JSONException, ParseException {
        String cameraId = recording.getJSONObject(CAMERA_ID).getString(CAMERA_ID_ID);
        String sequenceId = recording.getJSONObject(SEQUENCE_ID).getString(SEQUENCE_ID_ID);
        boolean isOngoing = recording.getBoolean(IS_ONGOING);
        String triggerTime = formatToTimelineDate(recording, TRIGGER_TIME);
        String sequenceStartTime = formatToTimelineDate(recording, SEQUENCE_START_TIME);
        String startTime = formatToTimelineDate(recording, START_TIME);
        String endTime = formatToTimelineDate(recording, END_TIME);
        int recordingTrigger = recording.getInt(RECORDING_TRIGGER);
        int encoding = recording.getInt(VIDEO_ENCODING);
        int frameRate = recording.getInt(FRAMERATE);
        int audioFormat = recording.getInt(AUDIO_FORMAT);
        String resolution = recording.getString(RESOLUTION);
        int width = 1;
        int height = 1;
        if (resolution != null) {
            Resolution res = ResolutionUtils.parseResolution(resolution, "pal");
            width = res.getWidth();
            height = res.getHeight();
        }
        return new Recording(cameraId, sequenceId, isOngoing, triggerTime,
                sequenceStartTime, startTime, endTime,
                recordingTrigger, encoding, resolution, width, height, frameRate, audioFormat);
    }

    /**
     * Converts one timestamp field from the "yyyy-MM-dd HH:mm:ss" form to the
     * "yyyy-MM-dd'T'HH:mm:ss'Z'" form. Both formatters use UTC, so the clock time is unchanged and
     * only the separators differ.
     */
    private String formatToTimelineDate(JSONObject recording, String key) throws JSONException,
            ParseException {
        String time = recording.getString(key);
        Date date = apiDateFormat.parse(time);
        return timelineDateFormat.format(date);
    }
}
