package com.dortedex.acs.permission

/**
 * The answer to one permission request: the permission and whether it was granted.
 */
data class GrantResult(
    val permission: SupportedRationalePermission,
    val granted: Boolean,
)
