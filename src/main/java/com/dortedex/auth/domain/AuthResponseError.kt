/*
 * Failure reasons for an auth response, held by AuthState.SignedOut as its error.
 */
package com.dortedex.auth.domain

sealed interface AuthResponseError {
  data object UserCanceled : AuthResponseError
  data object NoBrowserFound : AuthResponseError
  data object Unknown : AuthResponseError
}
