package com.dortedex.vmsapi.camerastationservers.model

/**
 * Represents a Camera Station server in the inventory.
 *
 * @property id Unique identifier of the server
 * @property inventoryId Inventory identifier for the server
 * @property name Display name of the server
 * @property organizationId Organization identifier owning the server
 * @property organizationName Organization name owning the server
 * @property resourceGroupId Resource group identifier associated with the server (may be null)
 * @property resourceGroupName Resource group name associated with the server (may be null)
 * @property resourceGroupArn Resource group ARN associated with the server (may be null)
 * @property isActive Indicates whether the server is active
 * @property serverType Server type (ACS_5, ACS_PRO)
 * @property lastSeen Indicates when the server was last seen
 * @property localServerId Local server ID
 * @property capabilities List of enabled server capabilities
 */
data class CameraStationInventory(
    val id: String,
    val inventoryId: String,
    val name: String,
    val organizationId: String,
    val organizationName: String,
    val resourceGroupId: String?,
    val resourceGroupName: String?,
    val resourceGroupArn: String?,
    val isActive: Boolean,
    val serverType: AcsServerType,
    val lastSeen: String?,
    val localServerId: String?,
    val capabilities: List<String>?
)
