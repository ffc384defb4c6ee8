package com.dortedex.auth.domain

/**
 * An account data.
 *
 * @property givenName [String] that represents account's first name.
 * @property familyName [String] that represents account's last name.
 * @property email [String] that represents account's email.
 */
data class AuthAccount(
  val givenName: String,
  val familyName: String,
  val email: String,
)
