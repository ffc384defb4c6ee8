package com.dortedex.acs.helpers

import kotlinx.serialization.json.Json

/**
 * The one kotlinx Json set-up that the server calls share: fields the app does not know are
 * skipped, and defaults are written, so a feature is sent back whole.
 */
object JsonSerializationHelper {
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
