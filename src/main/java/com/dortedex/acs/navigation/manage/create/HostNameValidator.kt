package com.dortedex.acs.navigation.manage.create

import android.webkit.URLUtil
import com.dortedex.acs.common.Protocol

/**
 * Used for extracting a system host name from an address field.
 */
object HostNameValidator {
    /**
     * Gets the hostname from an address field.
     *
     * @return The hostname or an empty string if not able to parse.
     * @param systemAddress The hostname or address field.
     * @param systemHasRemoteAccess True if we are to use http protocol, false if https protocol.
     */
    fun getHostIfValid(systemAddress: String, systemHasRemoteAccess: Boolean): String {
        var s = 0
        var e = systemAddress.length - 1
        var startFound = 0
        // Trim whitespace from string
        while (s <= e) {
            // While startFound is 0 the scan moves forward from s. After the first visible
            // character it moves back from e.
            val check = if (startFound == 0) s else e
            // Any character at or below 0x20 counts as whitespace. Leading whitespace is trimmed
            // first, then trailing.
            val checkIsWhiteSpace = systemAddress[check].code <= 0x20
            if (startFound == 0) {
                if (!checkIsWhiteSpace) {
                    startFound = 1
                } else {
                    s++
                }
            } else {
                if (!checkIsWhiteSpace) {
                    break
                }
                e--
            }
        }
        // An all-whitespace or empty input ends with s = e + 1, which yields an empty hostname.
        var hostname: String = systemAddress.subSequence(s, e + 1).toString()
        // No hostname should contain a ' ', so quit now if we see a ' '
        if (hostname.contains(" ")) {
            return ""
        }
        // Check if there is a protocol like http
        var parts = hostname.split("://").toTypedArray()
        hostname = parts[if (parts.size > 1) 1 else 0]
        // Check if there is a path; a single trailing '/' is removed, any subfolder is rejected
        parts = hostname.split("/").toTypedArray()
        // 'host/' splits into two parts with an empty last part and is kept as 'host'. 'host/x' or
        // 'host//' is rejected.
        if (parts.size == 2 && hostname.endsWith("/")) {
            hostname = parts[0]
        } else if (parts.size > 1) {
            return ""
        }
        // Clean away port number
        hostname = hostname.split(":").toTypedArray()[0]
        // Add protocol so that we can verify using Android hostname parser
        val protocol = if (systemHasRemoteAccess) {
            Protocol.HTTP
        } else {
            Protocol.HTTPS
        }.prefix
        // Either scheme check may pass, whichever prefix was chosen above.
        return if (URLUtil.isHttpUrl(protocol + hostname) || URLUtil.isHttpsUrl(protocol + hostname)) {
            hostname
        } else {
            ""
        }
    }
}
