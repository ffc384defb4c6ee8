package com.dortedex.lib.http.basicauth

import com.dortedex.lib.http.httpauth.HttpAuthenticationSession

/**
 * Session for a Basic challenge: the credentials alone make the header, so it holds nothing.
 */
class HttpBasicAuthenticationSession : HttpAuthenticationSession
