package com.dortedex.acs.data

/**
 * A camera's connection state, from the integer "Status" of the camera list.
 */
enum class CameraStatus(val value: Int) {
    CONNECTED(0),
    DISCONNECTED(1),
    UNAUTHENTICATED(2),
    UNKNOWN(-1);

    companion object {
        @JvmStatic
        fun parseCameraStatus(status: Int): CameraStatus =
            values().firstOrNull { it.value == status } ?: UNKNOWN
    }
}
