/*
 * Maps inventory records from the servers API into VmsRemoteSystemInfo and copies those remote
 * fields onto an existing stored system entity.
 */
package com.dortedex.acs.vmsapi

import com.dortedex.acs.database.system.SystemInfoEntity
import com.dortedex.vmsapi.camerastationservers.model.CameraStationInventory

/**
 * Both remoteSystemId and targetId take inventoryId, so they always match for inventories mapped
 * here.
 */
fun CameraStationInventory.toVmsRemoteSystemInfo(): VmsRemoteSystemInfo =
    VmsRemoteSystemInfo(
        name = name,
        serverId = "Unused",
        remoteSystemId = inventoryId,
        targetId = inventoryId,
        organizationId = organizationId,
        resourceGroupArn = resourceGroupArn
    )

/**
 * copy keeps every other entity field, such as name and serverId, and replaces only these four; a
 * null resourceGroupArn overwrites any stored value.
 */
fun SystemInfoEntity.addRemoteInfo(vmsRemoteSystemInfo: VmsRemoteSystemInfo): SystemInfoEntity =
    this.copy(
        remoteSystemId = vmsRemoteSystemInfo.remoteSystemId,
        organizationId = vmsRemoteSystemInfo.organizationId,
        targetId = vmsRemoteSystemInfo.targetId,
        resourceGroupArn = vmsRemoteSystemInfo.resourceGroupArn
    )
