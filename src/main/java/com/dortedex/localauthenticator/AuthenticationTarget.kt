/*
 * The address, port and numeric id that identify what to authenticate against.
 */
package com.dortedex.localauthenticator

data class AuthenticationTarget(
    val address: String,
    val port: Int,
    val id: Long
)
