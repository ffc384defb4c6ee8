/*
 * Decodes a server reply of Base64 snapshots into Bitmaps keyed by camera ID, shrinks any image
 * larger than the target view, and passes the map to a listener. handleResponse sets the shared
 * snapshotResolution field for each image. shouldResize, getResizeFactor and resizeSnapshot all
 * read that field, so they must run after the assignment for the same image.
 */
package com.dortedex.acs.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dortedex.acs.interfaces.ResponseHandler;
import com.dortedex.lib.media.data.Resolution;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSnapshotsHandler implements ResponseHandler<JSONObject> {

    private static final String SNAPSHOTS = "Snapshots";
    private static final String CAMERA_ID = "CameraId";
    private static final String ID = "Id";
    private static final String IMAGE_DATA = "ImageData";

    public static final String API_URL_GET_SNAPSHOT = "Acs/Api/SnapshotFacade/GetSnapshot";

    /**
     * Resolution of the view the snapshots are shown on; a width or height of 1 or less turns
     * resizing off.
     */
    private Resolution viewResolution;
    private Resolution snapshotResolution;

    private final GetSnapshotsListener listener;

    public interface GetSnapshotsListener {
        void onGetSnapshotsDone(Map<String, Bitmap> snapshots);
    }

    /**
     * @param listener the listener notified with the decoded snapshots
     * @param viewResolution the resolution of the view on which the snapshots will be shown on
     */
    public GetSnapshotsHandler(GetSnapshotsListener listener, Resolution viewResolution) {
        this.viewResolution = viewResolution;
        this.listener = listener;
    }

    @Override
    public void handleResponse(JSONObject response) throws JSONException {
        JSONArray snaps = response.getJSONArray(SNAPSHOTS);
        HashMap<String, Bitmap> snapshots = new HashMap<>(snaps.length());
        for (int i = 0; i < snaps.length(); i++) {
            JSONObject snapshotJson = snaps.getJSONObject(i);
            String cameraId = snapshotJson.getJSONObject(CAMERA_ID).getString(ID);
            String imageData = snapshotJson.getString(IMAGE_DATA);

            Bitmap snapshot = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(imageData, Base64.NO_WRAP)));
            if (snapshot == null) {
                continue;
            }
            snapshotResolution = new Resolution(snapshot.getWidth(), snapshot.getHeight());
            if (shouldResize()) {
                float resizeFactor = getResizeFactor();
                snapshot = resizeSnapshot(snapshot, resizeFactor);
            }
            snapshots.put(cameraId, snapshot);
        }
        if (listener != null) {
            listener.onGetSnapshotsDone(snapshots);
        }
    }

    /**
     * Dimensions of 1 or less on either resolution are treated as unknown and skip resizing.
     * Otherwise the image is resized when it is larger than the view in either width or height.
     */
    private boolean shouldResize() {
        if (viewResolution.getWidth() <= 1 || viewResolution.getHeight() <= 1) {
            return false;
        }
        if (snapshotResolution.getWidth() <= 1 || snapshotResolution.getHeight() <= 1) {
            return false;
        }
        return (snapshotResolution.getWidth() > viewResolution.getWidth()
                || snapshotResolution.getHeight() > viewResolution.getHeight());
    }

    /**
     * Uses the larger of the two shrink ratios, so both sides fit the view and the aspect ratio is
     * kept. The factor never goes below 1, so an image is never enlarged. Example: a 1920x1080
     * image in a 640x480 view gives ratios 3.0 and 2.25, so the factor is 3.0 and the result is
     * 640x360.
     */
    private float getResizeFactor() {
        float widthFactor = snapshotResolution.getWidth() / (float)viewResolution.getWidth();
        float heightFactor = snapshotResolution.getHeight() / (float)viewResolution.getHeight();
        float factor = widthFactor > heightFactor ? widthFactor : heightFactor;
        if (factor < 1) {
            factor = 1;
        }
        return factor;
    }

    /**
     * Divides the stored snapshot size by the factor and truncates to int; filtering is off (last
     * argument false).
     */
    private Bitmap resizeSnapshot(Bitmap snapshot, float factor) {
        return Bitmap.createScaledBitmap(snapshot, (int)(snapshotResolution.getWidth() / factor), (int)(snapshotResolution.getHeight() / factor), false);
    }
}
