/*
 * Fetches one page of cameras, given a start index and a count, and parses each entry into a
 * Camera with its media profiles and privileges. call() skips the request when the system reports
 * zero cameras. The body comes from the base class range helper. Parsing is strict for required
 * fields: one malformed camera makes the whole call throw rather than return a partial list.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.MediaProfile;
import com.dortedex.acs.data.Privilege;
import com.dortedex.acs.data.System;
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

public class GetCameraList extends BaseAcsRequest implements Callable<List<Camera>> {

    /**
     * Paging window sent as StartIndex and NumberOfElements in the request body.
     */
    private final int startCameraIndex;
    private final int nbrOfCamerasToBeFetched;

    private static final String API_URL_GET_CAMERA_LIST = "Acs/Api/CameraListFacade/GetCameraList";

    private static final String RESPONSE_CAMERAS = "Cameras";
    private static final String RESPONSE_STATUS = "Status";
    private static final String RESPONSE_CAMERA_ID = "CameraId";
    private static final String RESPONSE_ID  = "Id";
    private static final String RESPONSE_NAME  = "Name";
    private static final String RESPONSE_MANUFACTURER  = "Manufacturer";
    private static final String RESPONSE_MODEL  = "Model";
    private static final String RESPONSE_MEDIA_PROFILES = "MediaProfiles";
    private static final String RESPONSE_QUALITY_LEVEL = "QualityLevel";
    private static final String RESPONSE_FRAMERATE = "Framerate";
    private static final String RESPONSE_RESOLUTION = "Resolution";
    private static final String RESPONSE_VIDEO_ENCODING = "VideoEncoding";
    private static final String RESPONSE_CAMERA_PRIVILEGES = "CameraPrivileges";
    /**
     * Servers reporting exactly this version have PTZ added to every camera's privileges in
     * parseCamera.
     */
    private static final Version MISSING_PTZ_PERMISSION_API_VERSION = new Version(1, 1);

    /**
     * Constructor used when doing a get camera list request. The number of cameras that should
     * be fetched has to be passed.
     *
     * @param startCameraIndex - the index of the first camera that will be fetched.
     * @param nbrOfCamerasToBeFetched - the number of cameras to fetch.
     */
    public GetCameraList(JsonClient jsonClient,
                  System system,
                  int startCameraIndex,
                  int nbrOfCamerasToBeFetched) {
        super(jsonClient, system);
        this.startCameraIndex = startCameraIndex;
        this.nbrOfCamerasToBeFetched = nbrOfCamerasToBeFetched;
    }

    @Override
    public List<Camera> call() throws Exception {
        // Check that the server actually has cameras.
        if (system.getNbrOfCameras() == 0) {
            // A count of 0 from the System short-circuits, so no request is built or sent.
            return new ArrayList<>();
        }

        // Build the request.
        final JsonRequest request = createRequest();

        // Get data from the server as JSONObject.
        AxisLog.d("Getting the camera list from server.");
        final JSONObject jsonResponse = sendRequest(request);
        AxisLog.d("Camera list response: " + jsonResponse);

        return parseResponse(jsonResponse);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildCameraListRange(startCameraIndex, nbrOfCamerasToBeFetched),
                createUrl(API_URL_GET_CAMERA_LIST),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    List<Camera> parseResponse(final JSONObject jsonResponse) throws JSONException {
        // Get the array of cameras.
        JSONArray jsonCameras = jsonResponse.getJSONArray(RESPONSE_CAMERAS);
        // Cameras keep the order of the reply array. parseCamera exceptions are not caught here,
        // so one bad entry fails the entire page.
        List<Camera> cameras = new ArrayList<>();

        // Parse each Camera.
        for (int i = 0; i < jsonCameras.length(); i++) {
            Camera camera = parseCamera(jsonCameras.getJSONObject(i));
            // Add each camera to the camera list.
            cameras.add(camera);
        }
        return cameras;
    }

    private Camera parseCamera(final JSONObject jsonObject) throws JSONException {
        String cameraId = jsonObject.getJSONObject(RESPONSE_CAMERA_ID).getString(RESPONSE_ID);
        String cameraName = jsonObject.getString(RESPONSE_NAME);
        // Model and Manufacturer are optional; optString yields an empty string when either is
        // absent.
        String cameraModel = jsonObject.optString(RESPONSE_MODEL);
        String cameraManufacturer = jsonObject.optString(RESPONSE_MANUFACTURER);

        JSONArray jsonProfileList = jsonObject.getJSONArray(RESPONSE_MEDIA_PROFILES);
        List<MediaProfile> mediaProfiles = parseMediaProfiles(jsonProfileList, cameraId);

        // Status, Name, CameraId, MediaProfiles and CameraPrivileges are required, and getX throws
        // JSONException when one is missing.
        int cameraStatus = jsonObject.getInt(RESPONSE_STATUS);

        JSONArray jsonPrivileges = jsonObject.getJSONArray(RESPONSE_CAMERA_PRIVILEGES);

        // Parse every jsonPrivileges member and store the privileges in list.
        Gson gson = new Gson();
        // Gson turns the privileges array into integers. For example, "[1,3]" becomes a List
        // holding 1 and 3.
        List<Integer> jsonPrivilegeInts = gson.fromJson(
                jsonPrivileges.toString(),
                new TypeToken<List<Integer>>(){}.getType());

        List<Privilege> cameraPrivileges = new ArrayList<>();
        Privilege privilege;
        for (Integer privilegeInt: jsonPrivilegeInts) {
            // Values for which Privilege.valueOf returns null are skipped rather than failing the
            // camera.
            privilege = Privilege.valueOf(privilegeInt);
            if (privilege != null) {
                cameraPrivileges.add(privilege);
            }
        }

        // Requires an exact match with the server version, so 1.1 adds PTZ while 1.0 and 1.2 do
        // not.
        if (MISSING_PTZ_PERMISSION_API_VERSION.equals(system.getVersion())) {
            cameraPrivileges.add(Privilege.PTZ);
        }

        AxisLog.d("Camera with the name: " + cameraName + " with status: " + cameraStatus + " has been parsed!");

        return new Camera(cameraId, cameraName, cameraModel,
                cameraManufacturer, cameraStatus, mediaProfiles, cameraPrivileges);
    }

    private List<MediaProfile> parseMediaProfiles(JSONArray jsonArray,
                                                          String cameraId) throws JSONException {
        List<MediaProfile> mediaProfiles = new ArrayList<>();

        // Each profile is tagged with the owning camera id. QualityLevel, Framerate, Resolution
        // and VideoEncoding are all required, and a missing one aborts the camera.
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject mediaProfileBody = jsonArray.getJSONObject(i);
            int qualityLevel = mediaProfileBody.getInt(RESPONSE_QUALITY_LEVEL);
            int framerate = mediaProfileBody.getInt(RESPONSE_FRAMERATE);
            String resolution = mediaProfileBody.getString(RESPONSE_RESOLUTION);
            int videoEncoding = mediaProfileBody.getInt(RESPONSE_VIDEO_ENCODING);
            mediaProfiles.add(new MediaProfile(cameraId, qualityLevel,
                    framerate, resolution, videoEncoding));
        }

        return mediaProfiles;
    }

}
