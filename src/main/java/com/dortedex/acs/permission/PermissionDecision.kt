package com.dortedex.acs.permission

/**
 * A permission and whether the user has already answered its rationale, as stored in the rationale
 * data store.
 */
data class PermissionDecision(
    val permission: SupportedRationalePermission,
    val hasInteracted: Boolean,
)
