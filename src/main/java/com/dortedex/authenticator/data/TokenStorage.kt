/*
 * Contract for suspending save, load and clear of sign-in tokens.
 */
package com.dortedex.authenticator.data

interface TokenStorage {
    suspend fun saveAuth(auth: AuthServiceData)

    suspend fun getAuth(): AuthServiceData?

    suspend fun clearAuth()
}
