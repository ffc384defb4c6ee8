/*
 * Supplies credentials for a local authentication target by looking up the stored username and
 * password under the target's id. It reports a missing credential when the stored password is
 * empty.
 */
package com.dortedex.acs

import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.localauthenticator.AuthState
import com.dortedex.localauthenticator.AuthenticationTarget
import com.dortedex.localauthenticator.LocalAuthenticator

class AcsLocalAuthenticator : LocalAuthenticator {
    override suspend fun getAuthentication(target: AuthenticationTarget): AuthState {
        AxisLog.v("Authentication for ${target.address}:${target.port} (id: ${target.id})")

        // The target id is the key for both the username and the password lookup.
        val systemId = target.id
        val accountPrefsHelper = AccountPrefsHelper.getInstance()
        val username = accountPrefsHelper.getUsername(systemId)
        val password = accountPrefsHelper.getPassword(systemId)

        // Only the password is checked, so an empty username with a non-empty password still
        // returns Authenticated.
        if (password.isEmpty()) {
            AxisLog.w("No credentials found for system id: $systemId")
            return AuthState.Unauthenticated(AuthState.Unauthenticated.Reason.NoCredential)
        }

        AxisLog.v("Retrieved credentials from AccountPrefsHelper for system id: $systemId")
        return AuthState.Authenticated(username = username, password = password)
    }
}
