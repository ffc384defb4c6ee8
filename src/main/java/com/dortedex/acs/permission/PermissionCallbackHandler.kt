package com.dortedex.acs.permission

/**
 * A screen that takes the results of the permission requests it made. MainActivity hands the results
 * to the shown fragment when it implements this.
 */
interface PermissionCallbackHandler {
    fun handleCallback(results: List<GrantResult>)
}
