/*
 * Fetches every recording of one camera within a time window and converts them to timeline
 * Recording objects. The constructor formats the Timebox start and end milliseconds once into UTC
 * "yyyy-MM-dd HH:mm:ss" strings. createRequest posts these with the camera id and a range from
 * index 0 covering Integer.MAX_VALUE elements. parseResponse walks the "Recordings" array, and
 * parseRecording rewrites each timestamp from the API format to the timeline format and derives
 * the source width and height from the resolution string. Both SimpleDateFormat objects are
 * per-instance fields, and SimpleDateFormat is not thread-safe, so one instance should not be used
 * by several threads at once.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.Camera;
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

/**
 * Class to fetch a list of Recordings for a camera within a interval.
 */
public class GetRecording extends BaseAcsRequest implements Callable<List<Recording>> {

    private static final String API_URL_GET_RECORDINGS = "Acs/Api/RecordingFacade/GetRecordings";

    private static final String JSON_CAMERA_IDS = "cameraIds";
    private static final String JSON_INTERVAL = "interval";
    private static final String JSON_START_TIME = "StartTime";
    private static final String JSON_STOP_TIME = "StopTime";
    private static final String JSON_RANGE = "range";
    private static final String JSON_START_INDEX = "StartIndex";
    private static final String JSON_NBR_OF_ELEMENTS = "NumberOfElements";
    private static final String JSON_ID = "Id";

    private static final String RECORDINGS = "Recordings";
    private static final String CAMERA_ID = "CameraId";
    private static final String CAMERA_ID_ID = "Id";
    private static final String SEQUENCE_ID = "SequenceId";
    private static final String SEQUENCE_ID_ID = "Id";
    private static final String IS_ONGOING = "IsOngoing";
    private static final String TRIGGER_TIME = "TriggerTime";
    private static final String SEQUENCE_START_TIME = "SequenceStartTime";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String RECORDING_TRIGGER = "RecordingTrigger";
    private static final String VIDEO_ENCODING = "VideoEncoding";
    private static final String RESOLUTION = "Resolution";
    private static final String FRAMERATE = "FrameRate";
    private static final String AUDIO_FORMAT = "AudioFormat";

    private static final String RESOLUTION_SPLITTER = "x";

    /**
     * Formats the window bounds and parses every timestamp in the reply. Its zone is switched to
     * UTC in the constructor before first use.
     */
    private final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Writes a parsed Date with a literal T between date and time and a literal Z at the end. It
     * is set to UTC in the constructor.
     */
    private final SimpleDateFormat timelineDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    private final Camera camera;
    /**
     * The window bounds are kept already formatted for the API, and the same strings also appear
     * in parse-failure logs.
     */
    private final String startTime;
    private final String stopTime;

    public GetRecording(JsonClient client, com.dortedex.acs.data.System system, Timebox timebox, Camera camera) {
        super(client, system);

        this.camera = camera;

        // API uses GMT+0 as timezone. apiDateFormat will use local timezone by default, need to set correct timezone
        apiDateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
        // These lines run after setTimeZone, so the millisecond values are rendered in UTC; done
        // before it, they would come out in the device's local zone.
        startTime = apiDateFormat.format(new Date(timebox.start));
        stopTime = apiDateFormat.format(new Date(timebox.end));

        // Timeline dates are formatted with a time zone of GMT+0
        timelineDateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }

    @Override
    public List<Recording> call() throws Exception {
        JSONObject response = sendRequest(createRequest());
        AxisLog.d("Get Recording response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildRecordingRequest(
                        camera.getCameraId(), startTime, stopTime),
                createUrl(API_URL_GET_RECORDINGS),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Produces
     * {"cameraIds":[{"Id":id}],"interval":{"StartTime":...,"StopTime":...},"range":{"StartIndex":0,"NumberOfElements":Integer.MAX_VALUE}},
     * which asks for all matches in one page. A JSONException is logged and the partly filled
     * object is returned.
     */
    private static JSONObject buildRecordingRequest(String cameraId, String startTime, String stopTime) {
        JSONObject request = new JSONObject();
        JSONObject camerasObj;
        JSONArray camerasArray = new JSONArray();
        JSONObject intervalObj = new JSONObject();
        JSONObject rangeObj = new JSONObject();
        try {
            camerasObj = new JSONObject();
            camerasObj.put(JSON_ID, cameraId);
            camerasArray.put(camerasObj);
            request.put(JSON_CAMERA_IDS, camerasArray);

            intervalObj.put(JSON_START_TIME, startTime);
            intervalObj.put(JSON_STOP_TIME, stopTime);
            request.put(JSON_INTERVAL, intervalObj);

            rangeObj.put(JSON_START_INDEX, 0);
            rangeObj.put(JSON_NBR_OF_ELEMENTS, Integer.MAX_VALUE);
            request.put(JSON_RANGE, rangeObj);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }

        AxisLog.d("Recording request: " + request.toString());
        return request;
    }

    /**
     * A null response or a missing "Recordings" array gives an empty list. A recording that fails
     * JSON or date parsing is logged with the camera and window and skipped, while the others are
     * kept.
     */
    @Override
    List<Recording> parseResponse(JSONObject response) throws JSONException {
        List<Recording> recordings = new ArrayList<>();
        if (response == null) {
            return recordings;
        }

        try {
            JSONArray recordingArray = response.getJSONArray(RECORDINGS);
            for (int i = 0; i < recordingArray.length(); i++) {
                try {
                    Recording recording = parseRecording(recordingArray.getJSONObject(i));
                    recordings.add(recording);
                } catch (JSONException | ParseException e) {
                    AxisLog.d("Failed to parse recording for camera: " + camera.getCameraId() + " within: " + startTime +
                            " to " +
                            stopTime + ".", e);
                }
            }
        } catch (JSONException e) {
            // No recordings found
        }

        return recordings;
    }

    private Recording parseRecording(JSONObject jsonRecording) throws JSONException, ParseException {
        // CameraId and SequenceId are nested objects holding an "Id" string. Every field read here
        // is required, and a missing one throws and drops this recording.
        String cameraId = jsonRecording.getJSONObject(CAMERA_ID).getString(CAMERA_ID_ID);
        String sequenceId = jsonRecording.getJSONObject(SEQUENCE_ID).getString(SEQUENCE_ID_ID);
        boolean isOngoing = jsonRecording.getBoolean(IS_ONGOING);
        String triggerTime = formatToTimelineDate(jsonRecording, TRIGGER_TIME);
        String sequenceStartTime = formatToTimelineDate(jsonRecording, SEQUENCE_START_TIME);
        String startTime = formatToTimelineDate(jsonRecording, START_TIME);
        String endTime = formatToTimelineDate(jsonRecording, END_TIME);
        int recordingTrigger = jsonRecording.getInt(RECORDING_TRIGGER);
        int videoEncoding = jsonRecording.getInt(VIDEO_ENCODING);
        int framerate = jsonRecording.getInt(FRAMERATE);
        int audioFormat = jsonRecording.getInt(AUDIO_FORMAT);

        String resolutionRaw = jsonRecording.getString(RESOLUTION);
        // Width and height default to 1 and are replaced with the values from
        // ResolutionUtils.parseResolution, called with "pal" as its second argument. The raw
        // string is also passed on unchanged.
        int originWidth = 1;
        int originHeight = 1;
        if (resolutionRaw != null) {
            Resolution resolution = ResolutionUtils.parseResolution(resolutionRaw, "pal");
            originWidth = resolution.getWidth();
            originHeight = resolution.getHeight();
        }
        return new Recording(
                cameraId,
                sequenceId,
                isOngoing,
                triggerTime,
                sequenceStartTime,
                startTime,
                endTime,
                recordingTrigger,
                videoEncoding,
                resolutionRaw,
                originWidth,
                originHeight,
                framerate,
                audioFormat);
    }

    /**
     * Converts one named field from the API format to the timeline format. With both formats in
     * UTC, a value ending in 13:45:00 becomes one ending in T13:45:00Z: only the separator and the
     * suffix change. An unparseable value throws ParseException, which parseResponse catches for
     * that recording.
     */
    private String formatToTimelineDate(
            JSONObject jsonRecording,
            String timeStampId) throws JSONException, ParseException {
        String time = jsonRecording.getString(timeStampId);
        Date dateToBeFormated = apiDateFormat.parse(time);
        return timelineDateFormat.format(dateToBeFormated);
    }
}
