package com.dortedex.lib.http.httpauth

/**
 * What a client keeps from a server's authentication challenge to authorize its next requests.
 */
interface HttpAuthenticationSession
