/*
 * The two challenge schemes the factory recognises in WWW-Authenticate headers.
 */
package com.dortedex.lib.http.httpauth

/**
 * Different type of authentication challenges that can be received from HTTP responses.
 */
enum class AuthenticationChallengeType {
    BASIC, DIGEST
}
