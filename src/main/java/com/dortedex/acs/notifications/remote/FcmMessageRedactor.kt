/*
 * Masks the unsubscribe link value inside a JSON message string by plain text substitution,
 * leaving every other character of the input unchanged.
 */
package com.dortedex.acs.notifications.remote

/**
 * Utility for redacting sensitive fields from FCM message JSON.
 *
 * Replaces the `unsubscribelink` field value with `<redacted>` while preserving
 * the rest of the JSON structure intact.
 *
 */
internal object FcmMessageRedactor {
    private const val UNSUBSCRIBE_LINK_KEY = "\"unsubscribelink\""
    private const val REDACTED = "\"<redacted>\""

    /**
     * Redacts sensitive fields from the original message JSON.
     *
     * The redaction strategy replaces the value of `unsubscribelink` with `<redacted>`.
     */
    fun redactMessage(original: String): String {
        // For example `"unsubscribelink":"abc"` becomes `"unsubscribelink":"<redacted>"`; every
        // occurrence is replaced, and the value is matched only when the colon directly follows
        // the key.
        return original.replace(
            Regex("""$UNSUBSCRIBE_LINK_KEY:"[^"]*""""),
            "$UNSUBSCRIBE_LINK_KEY:$REDACTED",
        )
    }
}
