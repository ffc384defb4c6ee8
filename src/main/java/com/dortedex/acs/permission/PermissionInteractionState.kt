/*
 * Pairs one supported permission with its current interaction outcome, for use inside the module.
 */
package com.dortedex.acs.permission

internal data class PermissionInteractionState(
    val permission: SupportedRationalePermission,
    val interaction: PermissionInteraction,
)
