/*
 * Retrieves the recorded snapshot image for one camera at a given time. call sends a basic-auth
 * POST built from the camera id and the timestamp, formatted in UTC. parseResponse then takes the
 * first returned snapshot, Base64-decodes its image data and turns those bytes into a Bitmap.
 */
package com.dortedex.acs.requests

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.System
import com.dortedex.lib.data.Version
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.concurrent.Callable
import kotlinx.serialization.json.Json
import org.json.JSONObject

class GetSnapshot(jsonClient: JsonClient, system: System, val camera: Camera, val timestamp: Long) : BaseAcsRequest(jsonClient, system), Callable<Bitmap?> {

    override fun call(): Bitmap? {
        val response = sendRequest(createRequest())
        return parseResponse(response)
    }

    override fun createRequest(): JsonRequest {
        return JsonRequest.createPostRequest(buildScreenshotRequestData(), createUrl(API_GET_SNAPSHOT), createHeaderPropertiesWithBasicAuth())
    }

    /**
     * first() throws if the reply lists no snapshots. The method returns null when BitmapFactory
     * cannot read the decoded bytes as an image.
     */
    override fun parseResponse(response: JSONObject): Bitmap? {
        val image =  Json.nonstrict.parse(GetSnapshotResponseList.serializer(), response.toString()).snapshots.first().imageData
        val decoded = android.util.Base64.decode(image, android.util.Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
    }

    /**
     * The timestamp is in epoch milliseconds and is always formatted in UTC, so 0 becomes
     * "1970-01-01 00:00:00" whatever the device time zone.
     */
    private fun buildScreenshotRequestData(): JSONObject {
        dateFormat.timeZone = SimpleTimeZone(0, "UTC")
        val formattedDate = dateFormat.format(Date(timestamp))
        val snapshot = GetSnapshotRequest(GetSnapshotCameraId(camera.cameraId), formattedDate)
        val root = GetSnapshotRequestRoot(arrayListOf(snapshot), false)
        return JSONObject(Json.stringify(GetSnapshotRequestRoot.serializer(), root))
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    companion object {
        private const val API_GET_SNAPSHOT = "Acs/Api/RecordingSnapshotFacade/GetSnapshots"
        val GET_SNAPSHOT_REQUIRE_API_VERSION = Version(1, 7)
    }
}
