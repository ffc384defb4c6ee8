/*
 * Fetches one page of cameras from the server and turns each entry into a Camera with its media
 * profiles and privileges. call() sends nothing when the System reports zero cameras. Otherwise
 * createRequest posts the range built by the inherited buildCameraListRange from the constructor's
 * start index and count, and parseResponse walks the "Cameras" array. parseCamera reads ids, names
 * and status, passes the profiles array to parseMediaProfiles and maps privilege integers to
 * Privilege values. A JSON error in any camera propagates and discards the whole page.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.MediaProfile;
import com.dortedex.acs.data.Privilege;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to get an updated List of Cameras from the ACS server.
 */
public class GetCameraList extends BaseAcsRequest implements Callable<List<Camera>> {
    private static final String API_URL_GET_CAMERA_LIST = "Acs/Api/CameraListFacade/GetCameraList";

    private static final String RESPONSE_ID = "Id";
    private static final String RESPONSE_CAMERAS = "Cameras";
    private static final String RESPONSE_CAMERA_ID = "CameraId";
    private static final String RESPONSE_NAME = "Name";
    private static final String RESPONSE_MEDIA_PROFILES = "MediaProfiles";
    private static final String RESPONSE_CAMERA_PRIVILEGES = "CameraPrivileges";
    private static final String RESPONSE_STATUS = "Status";
    private static final String RESPONSE_MANUFACTURER = "Manufacturer";
    private static final String RESPONSE_MODEL = "Model";

    // Variables in MediaProfiles
    private static final String RESPONSE_QUALITY_LEVEL = "QualityLevel";
    private static final String RESPONSE_FRAMERATE = "Framerate";
    private static final String RESPONSE_RESOLUTION = "Resolution";
    private static final String RESPONSE_VIDEO_ENCODING = "VideoEncoding";

    /**
     * Only a server reporting exactly this version gets Privilege.PTZ added to every camera's
     * privileges in parseCamera.
     */
    private static final Version MISSING_PTZ_PERMISSION_API_VERSION = new Version(1, 1);

    /**
     * Passed unchanged to buildCameraListRange, together with the count below, to choose which
     * slice of the server's cameras is requested.
     */
    private final int startCameraIndex;
    private final int nbrOfCamerasToBeFetched;

    public GetCameraList(JsonClient client, com.dortedex.acs.data.System system, int startCameraIndex,
            int nbrOfCamerasToBeFetched) {
        super(client, system);
        this.startCameraIndex = startCameraIndex;
        this.nbrOfCamerasToBeFetched = nbrOfCamerasToBeFetched;
    }

    @Override
    public List<Camera> call() throws Exception {
        // The count is read from the System object, not from the server. If it is zero, no request
        // is sent, even when the server holds cameras.
        if (system.getNbrOfCameras() == 0) {
            // Nothing to be fetched, the system doesn't have any cameras.
            return new ArrayList<>();
        }

        JsonRequest jsonRequest = createRequest();
        AxisLog.d("Getting the camera list from server.");
        JSONObject response = sendRequest(jsonRequest);
        AxisLog.d("Camera list response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildCameraListRange(startCameraIndex, nbrOfCamerasToBeFetched),
                createUrl(API_URL_GET_CAMERA_LIST),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    List<Camera> parseResponse(JSONObject response) throws JSONException {
        // There is no per-camera catch here, so one bad entry throws out of the loop and no
        // cameras from this page are returned.
        JSONArray cameraList = response.getJSONArray(RESPONSE_CAMERAS);
        List<Camera> cameras = new ArrayList<>();
        for (int i = 0; i < cameraList.length(); i++) {
            cameras.add(parseCamera(cameraList.getJSONObject(i)));
        }
        return cameras;
    }

    private Camera parseCamera(JSONObject jsonCamera) throws JSONException {
        // CameraId is nested as {"CameraId":{"Id":"..."}}. Name, MediaProfiles, Status and
        // CameraPrivileges are required, while Model and Manufacturer use optString and become
        // empty strings when missing.
        String cameraId = jsonCamera.getJSONObject(RESPONSE_CAMERA_ID).getString(RESPONSE_ID);
        String cameraName = jsonCamera.getString(RESPONSE_NAME);
        String model = jsonCamera.optString(RESPONSE_MODEL);
        String manufacturer = jsonCamera.optString(RESPONSE_MANUFACTURER);

        List<MediaProfile> mediaProfileList = parseMediaProfiles(
                jsonCamera.getJSONArray(RESPONSE_MEDIA_PROFILES), cameraId);

        int status = jsonCamera.getInt(RESPONSE_STATUS);

        JSONArray privileges = jsonCamera.getJSONArray(RESPONSE_CAMERA_PRIVILEGES);
        Gson gson = new Gson();
        // Gson turns the privileges array into integers, for example [1,3] into [1, 3]. Each
        // integer goes through Privilege.valueOf, and any value it maps to null is dropped.
        List<Integer> permissionIntList = gson.fromJson(privileges.toString(), new TypeToken<List<Integer>>() {
        }.getType());
        List<Privilege> permissionList = new ArrayList<>();
        for (int permissionInt : permissionIntList) {
            Privilege permission = Privilege.valueOf(permissionInt);
            if (permission != null) {
                permissionList.add(permission);
            }
        }
        // This is an equality check, not a minimum, so servers at 1.0 or 1.2 get nothing extra.
        // PTZ is appended without checking whether the list already holds it.
        if (MISSING_PTZ_PERMISSION_API_VERSION.equals(system.getVersion())) {
            permissionList.add(Privilege.PTZ);
        }

        AxisLog.d("Camera with the name: " + cameraName + " with status: " + status + " has been parsed!");
        return new Camera(cameraId, cameraName, model, manufacturer, status, mediaProfileList, permissionList);
    }

    /**
     * Every profile field is required, and a missing one throws and fails the enclosing camera.
     * The parent camera's id is stored in each profile.
     */
    private List<MediaProfile> parseMediaProfiles(JSONArray jsonMediaProfiles, String cameraId) throws JSONException {
        List<MediaProfile> mediaProfileList = new ArrayList<>();
        for (int i = 0; i < jsonMediaProfiles.length(); i++) {
            JSONObject jsonMediaProfile = jsonMediaProfiles.getJSONObject(i);
            int qualityLevel = jsonMediaProfile.getInt(RESPONSE_QUALITY_LEVEL);
            int frameRate = jsonMediaProfile.getInt(RESPONSE_FRAMERATE);
            String resolution = jsonMediaProfile.getString(RESPONSE_RESOLUTION);
            int videoEncoding = jsonMediaProfile.getInt(RESPONSE_VIDEO_ENCODING);

            mediaProfileList.add(
                    new MediaProfile(cameraId, qualityLevel, frameRate, resolution, videoEncoding));
        }
        return mediaProfileList;
    }
}
