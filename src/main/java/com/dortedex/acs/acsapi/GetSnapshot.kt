/*
 * Fetches one recorded snapshot image for a camera at a given time and returns it as a Bitmap.
 * call builds a POST body holding the camera id and the timestamp as a UTC date string, sends it
 * with basic-auth headers, and passes the reply to parseResponse. parseResponse decodes a list of
 * snapshots and turns the Base64 image data of the first one into a Bitmap.
 */
package com.dortedex.acs.acsapi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.System
import com.dortedex.acs.helpers.JsonSerializationHelper
import com.dortedex.lib.data.Version
import java.net.MalformedURLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.concurrent.Callable
import org.json.JSONObject

class GetSnapshot(jsonClient: JsonClient, system: System, val camera: Camera, val timestamp: Long): BaseAcsRequest(jsonClient, system), Callable<Bitmap?>
{
    /**
     * The pattern has whole-second resolution, so a timestamp of 1500 ms is sent as "1970-01-01
     * 00:00:01".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    override fun call(): Bitmap?
    {
        return sendRequest(createRequest()).let{
            parseResponse(it)
        }
    }

    @Throws(MalformedURLException::class)
    override fun createRequest(): JsonRequest
    {
        return JsonRequest.createPostRequest(buildScreenshotRequestData(),
            createUrl(API_GET_SNAPSHOT), createHeaderPropertiesWithBasicAuth())
    }

    override fun parseResponse(response: JSONObject): Bitmap?
    {
        val snapshotList =
            JsonSerializationHelper.json.decodeFromString(GetSnapshotResponseList.serializer(), response.toString())
        // An empty snapshot list gives null, and any snapshots after the first are ignored.
        val firstSnapshot = snapshotList.snapshots.firstOrNull() ?: return null
        val image = Base64.decode(firstSnapshot.imageData, Base64.DEFAULT)
        // Base64.decode throws on malformed text, while decodeByteArray returns null when the
        // bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(image, 0, image.size)
    }

    /**
     * Builds the request body
     */
    private fun buildScreenshotRequestData(): JSONObject
    {
        // Setting UTC means timestamp 0 formats as "1970-01-01 00:00:00" whatever the device's
        // time zone is.
        dateFormat.timeZone = SimpleTimeZone(0, "UTC")
        val formattedTimestamp = dateFormat.format(Date(timestamp))
        var camId = GetSnapshotCameraId(camera.cameraId)
        val request = GetSnapshotRequest(camId, formattedTimestamp)
        // A list holding the single request
        val requests = mutableListOf<GetSnapshotRequest>(request)
        val requestRoot = GetSnapshotRequestRoot(requests, false)
        // The body is encoded with the default Json configuration, not the shared
        // JsonSerializationHelper instance that parseResponse uses.
        return JSONObject(kotlinx.serialization.json.Json.encodeToString(GetSnapshotRequestRoot.serializer(), requestRoot))
    }

    companion object
    {
        private const val API_GET_SNAPSHOT = "Acs/Api/RecordingSnapshotFacade/GetSnapshots"
        val GET_SNAPSHOT_REQUIRE_API_VERSION = Version(1, 7)
    }
}
