package com.dortedex.auth.domain

/**
 * An authentication and authorization state.
 */
sealed interface AuthState {

  /**
   * User is signed in.
   *
   * @property account [AuthAccount] that represents actual user account information.
   */
  data class SignedIn(
    val account: AuthAccount?,
  ) : AuthState

  /**
   * User is not logged in.
   *
   * @property error [AuthResponseError] that represents error when user is signed out.
   */
  data class SignedOut(
    val error: AuthResponseError = AuthResponseError.Unknown,
  ) : AuthState
}
