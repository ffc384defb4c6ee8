package com.dortedex.acs.common

/**
 * Enum representing the HTTP methods.
 *
 */
enum class HttpMethod {
    /**
     * Only these four verbs exist; there is no HEAD or PATCH.
     */
    DELETE,

    GET,

    POST,

    PUT
}
