/*
 * Holds a parsed blob: an optional client certificate, the remote systems and an optional date,
 * plus a server-id-to-fingerprint map that is rebuilt on each read.
 */
package com.dortedex.acs.remote

data class Blob(
    val clientCertificate: String? = null,
    val remoteSystems: MutableList<RemoteSystemInfo> = mutableListOf(),
    var date: Long? = null,
) {
    // Key: remote access server id, value: certificate fingerprint.
    val remoteSystemFingerprints: Map<String, String>
        get() = mutableMapOf<String, String>().also { map ->
            remoteSystems.forEach {
                // When two systems share a server id, the later system's fingerprint is kept.
                map[it.remoteAccessServerId] = it.fingerprint
            }
        }
}
