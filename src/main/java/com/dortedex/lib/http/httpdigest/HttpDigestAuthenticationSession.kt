package com.dortedex.lib.http.httpdigest

import com.dortedex.lib.http.httpauth.HttpAuthenticationSession

/**
 * The directives of a Digest challenge, and how many requests have used its nonce so far
 * ([nonceCount] is the count the next request sends, starting at 1).
 */
class HttpDigestAuthenticationSession(
    val realm: String,
    val algorithm: String?,
    val nonce: String,
) : HttpAuthenticationSession {
    var nonceCount: Int = 1
}
