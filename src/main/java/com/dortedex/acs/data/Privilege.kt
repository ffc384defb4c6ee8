/*
 * Maps access rights to integer codes with reverse lookup, and records the API version that export
 * and snapshot rights require.
 */
package com.dortedex.acs.data

import com.dortedex.lib.data.Version

enum class Privilege(val value: Int) {
    LIVE(1),
    PLAYBACK(2),
    PTZ(3),
    AUDIO_IN_ACCESS(4),
    AUDIO_OUT_ACCESS(5),
    EXPORT_ACCESS(6),
    SNAPSHOT_ACCESS(7);

    companion object {
        val EXPORT_ACCESS_REQUIRED_API_VERSION = Version(2, 30)
        val SNAPSHOT_ACCESS_REQUIRED_API_VERSION = Version(2, 30)
        private val map = values().associateBy(Privilege::value)
        @JvmStatic
        fun valueOf(value: Int): Privilege? {
            return map[value]
        }
    }
}
