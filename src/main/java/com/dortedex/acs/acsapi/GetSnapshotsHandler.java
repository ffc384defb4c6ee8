/*
 * Turns a snapshot reply into bitmaps keyed by camera id and passes the map to the listener. Each
 * ImageData entry is Base64-decoded, and images that fail to decode are skipped. An image larger
 * than the view in either dimension is scaled down by one factor, so both sides fit and the aspect
 * ratio is kept. snapshotResolution is overwritten for each image and read by the resize helpers,
 * so they may only run after it is set for the current bitmap.
 */
package com.dortedex.acs.acsapi;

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

	public interface GetSnapshotsListener {
		void onGetSnapshotsDone(Map<String, Bitmap> imageMap);
	}

	public static final String API_URL_GET_SNAPSHOT = "Acs/Api/SnapshotFacade/GetSnapshot";
	private static final String SNAPSHOTS = "Snapshots";
	private static final String CAMERA_ID = "CameraId";
	private static final String ID = "Id";
	private static final String IMAGE_DATA = "ImageData";
	private final GetSnapshotsListener listener;
	private Resolution viewResolution;
	private Resolution snapshotResolution;

	public GetSnapshotsHandler(GetSnapshotsListener listener, Resolution resolution) {
		viewResolution = resolution;
		this.listener = listener;
	}

	@Override
	public void handleResponse(JSONObject response) throws JSONException {
		JSONArray jSnapshots = response.getJSONArray(SNAPSHOTS);
		// If a camera id appears twice, the later image replaces the earlier one.
		Map<String, Bitmap> bitmapMap = new HashMap<>(jSnapshots.length());
		for (int i = 0; i < jSnapshots.length(); i++) {
			JSONObject jSnapshot = jSnapshots.getJSONObject(i);
			String cameraId = jSnapshot.getJSONObject(CAMERA_ID).getString(ID);
			String encodedImage = jSnapshot.getString(IMAGE_DATA);
			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
					Base64.decode(encodedImage, Base64.NO_WRAP)));
			// decodeStream returns null for undecodable data. That camera is then left out of the
			// map, while the other cameras are still delivered.
			if (bitmap == null) {
				continue;
			}
			snapshotResolution = new Resolution(bitmap.getWidth(), bitmap.getHeight());
			if (shouldResize()) {
				bitmap = resizeSnapshot(bitmap, getResizeFactor());
			}
			bitmapMap.put(cameraId, bitmap);
		}
		// With no listener, the decoded map is simply dropped.
		if (listener != null) {
			listener.onGetSnapshotsDone(bitmapMap);
		}
	}

	private boolean shouldResize() {
		// Resizing requires both resolutions to be above 1 pixel on each side, which also keeps
		// getResizeFactor from dividing by zero. It also requires at least one snapshot side to be
		// larger than the view.
		return viewResolution.getWidth() > 1 && viewResolution.getHeight() > 1
				&& snapshotResolution.getWidth() > 1 && snapshotResolution.getHeight() > 1
				&& (snapshotResolution.getWidth() > viewResolution.getWidth()
					|| snapshotResolution.getHeight() > viewResolution.getHeight());
	}

	private float getResizeFactor() {
		float xResize = snapshotResolution.getWidth() / (float) viewResolution.getWidth();
		float yResize = snapshotResolution.getHeight() / (float) viewResolution.getHeight();
		// The larger ratio wins so both sides fit. For a 1920x1080 snapshot and a 640x480 view,
		// the ratios are 3.0 and 2.25, so 3.0 is used and the result is 640x360.
		float resizeFactor = xResize > yResize ? xResize : yResize;
		// Clamping to 1 means this path never enlarges an image.
		return resizeFactor < 1f ? 1f : resizeFactor;
	}

	private Bitmap resizeSnapshot(Bitmap snapshotToResize, float resizeFactor) {
		// The int casts truncate fractional pixels. Passing filter false skips bilinear filtering
		// when scaling.
		return Bitmap.createScaledBitmap(snapshotToResize,
				(int) (snapshotResolution.getWidth() / resizeFactor),
				(int) (snapshotResolution.getHeight() / resizeFactor),
				false);
	}
}
