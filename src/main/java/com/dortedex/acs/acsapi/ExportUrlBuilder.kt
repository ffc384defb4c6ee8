/*
 * Builds the relative path of an MP4 export request for one camera, always at the highest
 * available quality. The end time is added only when given, so a null end leaves the query ending
 * at start.
 */
package com.dortedex.acs.acsapi

import com.dortedex.lib.data.Version

object ExportUrlBuilder : UrlBuilder() {
    private const val EXPORT_PATH = "Acs/Streaming/Video/Export/"
    val REQUIRED_API_VERSION = Version(2, 16)

    fun getExportPath(cameraId: String, startTime: Long, endTime: Long?): String {
        val quality = PlaybackQuality.HighestAvailable
        val formattedStartTime = formatTimeToAcsServer(startTime)
        var path = "${EXPORT_PATH}Mp4/?" +
                "camera=$cameraId&quality=$quality&start=$formattedStartTime"
        if (endTime != null) {
            path += "&end=${formatTimeToAcsServer(endTime)}"
        }
        return path
    }
}
