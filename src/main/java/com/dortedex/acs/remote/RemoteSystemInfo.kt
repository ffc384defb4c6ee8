/*
 * Holds a system's remote identity and maps it into a database entity.
 */
package com.dortedex.acs.remote

import com.dortedex.acs.database.system.SystemInfoEntity

data class RemoteSystemInfo(val name: String, val serverId: String, val remoteAccessServerId: String, val fingerprint: String) {

    /**
     * Entity fields not held here are passed as null.
     */
    fun toSystemInfoEntity(): SystemInfoEntity {
        return SystemInfoEntity(
            name, null, null, null, null, null,
            serverId,
            fingerprint, null,
            remoteAccessServerId, null, null, null)
    }
}
