/*
 * Holds the remote identity of one VMS server and turns it into a SystemInfoEntity where only the
 * name, server and remote fields are set and the rest are null.
 */
package com.dortedex.acs.vmsapi

import com.dortedex.acs.database.system.SystemInfoEntity

/**
 * remoteSystemId is kept here, but toSystemInfoEntity does not read it.
 */
data class VmsRemoteSystemInfo(
    val name: String,
    val serverId: String,
    val remoteSystemId: String,
    val targetId: String,
    val organizationId: String,
    val resourceGroupArn: String?
) {

    // The target id is also used as the remote system id of the entity.
    fun toSystemInfoEntity(): SystemInfoEntity = SystemInfoEntity(
        name,
        null,
        null,
        null,
        null,
        null,
        serverId,
        null,
        null,
        targetId,
        organizationId,
        targetId,
        resourceGroupArn,
        null,
        null,
        null
    )
}
