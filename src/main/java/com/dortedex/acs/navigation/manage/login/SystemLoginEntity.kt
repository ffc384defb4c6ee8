package com.dortedex.acs.navigation.manage.login

import com.dortedex.acs.data.SystemInfo

/**
 * Singular entity type used to bind system, username and password together during login.
 * @property system The system we are attempting authentication with
 * @property username The username to use for authentication
 * @property password The password associated with the username to use for authentication
 */
data class SystemLoginEntity(
    val system: SystemInfo,
    val username: String,
    val password: String
)
