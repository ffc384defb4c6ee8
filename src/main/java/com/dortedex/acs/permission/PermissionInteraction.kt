/*
 * Three outcomes a permission can be in: granted, denied, or never interacted with.
 */
package com.dortedex.acs.permission

sealed class PermissionInteraction {
    object Granted : PermissionInteraction()
    object Denied : PermissionInteraction()
    object NoInteraction : PermissionInteraction()
}
