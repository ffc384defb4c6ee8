/*
 * Builds file names for recordings saved to media storage, using the system's own time zone when
 * the server time zone setting is on and the default time zone otherwise.
 */
package com.dortedex.acs.helpers

import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.media.MediaHelper
import java.util.TimeZone

object AcsMediaHelper : MediaHelper("com.dortedex.acs.fileprovider", "Video Vault") {
    fun getFileNameForMediaStorage(cameraName: String, timeInMillis: Long, system: SystemInfo): String {
        return if (SettingsPrefsHelper.useServerTimeZone()) {
            // TimeZone.getTimeZone falls back to GMT when the system's time zone ID is not
            // recognised.
            getFilenameForRecording(cameraName,timeInMillis, TimeZone.getTimeZone(system.timeZone))
        } else {
            getFilenameForRecording(cameraName, timeInMillis)
        }
    }
}
