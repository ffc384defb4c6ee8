/*
 * A suspending lookup that resolves an AuthenticationTarget to an AuthState.
 */
package com.dortedex.localauthenticator

interface LocalAuthenticator {
    suspend fun getAuthentication(target: AuthenticationTarget): AuthState
}
