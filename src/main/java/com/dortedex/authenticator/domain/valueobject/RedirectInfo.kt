package com.dortedex.authenticator.domain.valueobject

/**
 * Information emitted when the app receives a redirect.
 *
 * @property scheme Scheme of the redirect URI that was received, if known.
 * @property hasCode Whether the redirect included a code.
 */
data class RedirectInfo(val scheme: String? = null, val hasCode: Boolean = false)
