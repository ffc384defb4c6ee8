/*
 * Handles a snapshot reply by decoding each Base64 image into a Bitmap, keyed by camera id, and
 * passing the map to the listener. Images larger than the view resolution in either dimension are
 * scaled down with their aspect ratio kept. The resolution of the current snapshot is kept in a
 * field, which the resize helpers read.
 */
package com.dortedex.acs.acsapi.jsonclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dortedex.lib.media.data.Resolution;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSnapshotsHandler implements ResponseHandler<JSONObject> {
    public static final String API_URL_GET_SNAPSHOT = "Acs/Api/SnapshotFacade/GetSnapshot";

    private static final String SNAPSHOTS = "Snapshots";
    private static final String CAMERA_ID = "CameraId";
    private static final String ID = "Id";
    private static final String IMAGE_DATA = "ImageData";
    private final Resolution viewResolution;
    /**
     * Set for each decoded snapshot before shouldResize, getResizeFactor and resizeSnapshot run,
     * because all three read it.
     */
    private Resolution snapshotResolution;
    private final GetSnapshotsListener listener;

    public GetSnapshotsHandler(GetSnapshotsListener listener, Resolution viewResolution) {
        this.viewResolution = viewResolution;
        this.listener = listener;
    }

    @Override
    public void handleResponse(JSONObject responseJson) throws JSONException {
        JSONArray snapshots = responseJson.getJSONArray(SNAPSHOTS);

        // If two entries share a camera id, the later one replaces the earlier one in the map.
        Map<String, Bitmap> cameraIdSnapshotMap = new HashMap<>(snapshots.length());

        for (int i = 0; i < snapshots.length(); i++) {

            JSONObject snapshotJson = snapshots.getJSONObject(i);
            String cameraId = snapshotJson.getJSONObject(CAMERA_ID).getString(ID);
            String imageDataBase64 = snapshotJson.getString(IMAGE_DATA);

            Bitmap snapshot = BitmapFactory
                    .decodeStream(new ByteArrayInputStream(Base64.decode(imageDataBase64, Base64.NO_WRAP)));
            // BitmapFactory returns null for data it cannot decode; such entries are left out of
            // the map instead of failing the whole reply.
            if (snapshot == null) {
                continue;
            }

            snapshotResolution = new Resolution(snapshot.getWidth(), snapshot.getHeight());

            if (shouldResize()) {
                snapshot = resizeSnapshot(snapshot, getResizeFactor());
            }

            cameraIdSnapshotMap.put(cameraId, snapshot);
        }

        // The listener is called even when the map is empty; with no listener the decoded bitmaps
        // are simply dropped.
        if (listener != null) {
            listener.onGetSnapshotsDone(cameraIdSnapshotMap);
        }
    }

    private boolean shouldResize() {

        boolean shouldResize = false;

        // Any dimension of 1 or less, on either the view or the snapshot, turns resizing off,
        // which also avoids dividing by zero in getResizeFactor.
        if (viewResolution.getWidth() > 1 && viewResolution.getHeight() > 1
                && snapshotResolution.getWidth() > 1 && snapshotResolution.getHeight() > 1) {
            if (snapshotResolution.getWidth() > viewResolution.getWidth() ||
                    snapshotResolution.getHeight() > viewResolution.getHeight()) {
                shouldResize = true;
            }
        }

        return shouldResize;
    }

    private float getResizeFactor() {
        // The larger ratio decides, so both sides end up fitting the view. For a 1920x1080
        // snapshot and a 640x480 view the ratios are 3.0 and 2.25, the factor is 3.0, and the
        // result is 640x360.
        float resizeFactor = Math.max(snapshotResolution.getWidth() / (float) viewResolution.getWidth(),
                snapshotResolution.getHeight() / (float) viewResolution.getHeight());
        if (resizeFactor < 1) {
            resizeFactor = 1;
        }
        return resizeFactor;
    }

    private Bitmap resizeSnapshot(Bitmap snapshotToResize, float resizeFactor) {
        // Each side is divided by the same factor and truncated to int, so the aspect ratio is
        // kept. The last argument turns off bilinear filtering.
        return Bitmap.createScaledBitmap(snapshotToResize,
                (int) (snapshotResolution.getWidth() / resizeFactor),
                (int) (snapshotResolution.getHeight() / resizeFactor), false);
    }

    /**
     * Listener interface for get snapshots callback.
     */
    public interface GetSnapshotsListener {
        void onGetSnapshotsDone(Map<String, Bitmap> cameraIdToSnapshotMap);
    }
}
