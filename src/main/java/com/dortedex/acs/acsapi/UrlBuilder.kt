/*
 * Builds ACS streaming URLs and formats timestamps for server requests. createLiveUrl joins the
 * URI-encoded credentials, address, port, live path, format and query parameters into one string.
 * The constants name the playback path and its parameters, and subclasses format times through
 * formatTimeToAcsServer.
 */
package com.dortedex.acs.acsapi

import android.net.Uri
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.SystemInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import kotlin.jvm.JvmStatic

open class UrlBuilder {
    companion object {
        const val PLAYBACK_PATH = "Acs/Streaming/Video/Playback/"
        const val AUDIO = "audio"
        const val QUALITY = "quality"
        const val START_TIME = "start"
        const val END_TIME = "end"
        const val CAMERA = "camera"

        private const val LIVE_PATH = "/Acs/Streaming/Video/Live/"
        /**
         * Every caller shares this one formatter, and formatTimeToAcsServer sets its zone to UTC
         * before each use.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss-SSS'0000Z'", Locale.US)

        fun createLiveUrl(system: SystemInfo, cameraId: String, useAudio: Boolean, qualityLevel: QualityLevel?, format: String): String {
            return system.scheme + Uri.encode(system.username) + ":" + Uri.encode(system.password) + "@" +
                    system.address + ":" + system.port + LIVE_PATH + format +
                    "?camera=" + cameraId +
                    "&quality=" + qualityLevelToString(qualityLevel) +
                    "&audio=" + if (useAudio) "1" else "0"
        }

        @JvmStatic
        protected fun formatTimeToAcsServer(time: Long): String {
            dateFormat.timeZone = SimpleTimeZone(0, "UTC")
            // For example, time 0 gives 1970-01-01-000000-0000000Z, because the fixed 0000Z suffix
            // follows the milliseconds.
            return dateFormat.format(Date(time))
        }

        /**
         * A null level gives low, the same as LOW.
         */
        private fun qualityLevelToString(qualityLevel: QualityLevel?): String = when (qualityLevel) {
            QualityLevel.LOW -> "low"
            QualityLevel.MEDIUM -> "medium"
            QualityLevel.HIGH -> "high"
            QualityLevel.UNKNOWN -> "unknown"
            else -> "low"
        }
    }
}
