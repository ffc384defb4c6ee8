/*
 * Persists nothing: saves and clears are ignored and getAuth always returns null.
 */
package com.dortedex.authenticator.data

/** A [TokenStorage] implementation that does nothing. */
class NoOpTokenStorage : TokenStorage {
    override suspend fun saveAuth(auth: AuthServiceData) {}

    override suspend fun clearAuth() {}

    override suspend fun getAuth(): AuthServiceData? = null
}
