/*
 * Outcome of a credential lookup: unauthenticated with a reason, or authenticated with
 * credentials.
 */
package com.dortedex.localauthenticator

sealed interface AuthState {
    /**
     * The reason defaults to Unknown when the caller gives none.
     */
    data class Unauthenticated(val reason: Reason = Reason.Unknown): AuthState {
        enum class Reason {
            NoCredential, // No matching credential found
            Unknown
        }
    }
    data class Authenticated(val username: String, val password: String): AuthState
}
