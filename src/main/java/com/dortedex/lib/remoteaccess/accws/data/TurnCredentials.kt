/*
 * Carries TURN credentials and signal endpoints; setCreationTime() stamps them, and isValid()
 * reports whether under an hour has passed since.
 */
package com.dortedex.lib.remoteaccess.accws.data

data class TurnCredentials(val Username: String,
                           val Password: String,
                           val SignalServerAddress: String,
                           val SignalServerPort: Int,
                           val DeviceSignalChannelAddress: String,
                           val DeviceSignalChannelport: Int) {

    /**
     * Stays 0 until setCreationTime() runs, so isValid() returns false for unstamped credentials;
     * being a body property, it is excluded from equals and hashCode.
     */
    var creationTimeMillis = 0L
    companion object {
        private const val CACHE_TIMEOUT_MILLIS = 60 * 60 * 1000
    }

    fun isValid(): Boolean {
        // Credentials are valid for an hour after setCreationTime() was called.
        return (System.currentTimeMillis() - creationTimeMillis) < CACHE_TIMEOUT_MILLIS
    }

    fun setCreationTime() {
        creationTimeMillis = System.currentTimeMillis()
    }
}
