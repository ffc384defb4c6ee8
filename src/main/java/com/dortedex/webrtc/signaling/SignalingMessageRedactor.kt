/*
 * Masks secret values in signaling text before it is logged or stored elsewhere.
 */
package com.dortedex.webrtc.signaling

/**
 * Replaces the values of known secret JSON fields in signaling messages.
 */
internal object SignalingMessageRedactor {

    private const val REDACTED = "\"<redacted>\""

    private val keysToRedact = setOf("\"accessToken\"", "\"password\"")

    /**
     * Matches only a quoted key directly followed by a colon and a quoted value, for example
     * "password":"abc" becomes "password":"<redacted>".
     */
    fun redact(original: String): String {
        var redacted = original
        keysToRedact.forEach { field ->
            redacted = redacted.replace(Regex("${field}:\"[^\"]*\""), "${field}:$REDACTED")
        }
        return redacted
    }
}
