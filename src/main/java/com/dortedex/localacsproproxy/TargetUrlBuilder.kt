/*
 * Rewrites an intercepted URI into an HTTPS URL aimed at the real server. The encoded path is
 * kept, along with every query parameter that ProxyQueryParam does not mark as proxy-only.
 */
package com.dortedex.localacsproproxy

import android.net.Uri

/**
 * Builds target URLs for proxied requests.
 * Constructs HTTPS URLs from extracted components, filtering proxy-specific parameters.
 */
class TargetUrlBuilder {
    companion object {
        private const val HTTPS_SCHEME = "https://"
    }

    /**
     * Builds the target URL for the real server.
     *
     * @param uri The original intercepted URI
     * @param realServerAddress Real server address
     * @param realServerPort Real server port
     * @return Complete HTTPS target URL without forwarded params
     */
    fun buildUrl(
        uri: Uri,
        realServerAddress: String,
        realServerPort: Int,
    ): String {
        val realServerAuthority = "$realServerAddress:$realServerPort"
        // A missing or empty path becomes "/", so a URI with no path still yields a valid request
        // target.
        val originalPath = uri.encodedPath?.takeIf { it.isNotEmpty() } ?: "/"

        // filter ProxyQueryParam params from query
        val filteredQuery =
            uri.queryParameterNames
                .filterNot { paramName -> ProxyQueryParam.isProxyParameter(paramName) }
                .mapNotNull { paramName ->
                    uri.getQueryParameter(paramName)?.let { value ->
                        "${Uri.encode(paramName)}=${Uri.encode(value)}"
                    }
                }.joinToString("&")

        // Only the first value of each remaining name survives, because getQueryParameter returns
        // the first match. Names and values are re-encoded with Uri.encode, and no "?" is added
        // when nothing remains.
        val queryString =
            if (filteredQuery.isNotEmpty()) {
                "?$filteredQuery"
            } else {
                ""
            }

        return "$HTTPS_SCHEME$realServerAuthority$originalPath$queryString"
    }
}
