package com.dortedex.lib.streaming.saveclip

import com.dortedex.lib.streaming.StreamingMethod

/**
 * One recording to export: its stream address, its start, and the part of it (offset and length,
 * milliseconds) to write to a file named after [name].
 */
data class ExportEvent(
    val name: String,
    val rtspUrl: String,
    val streamingMethod: StreamingMethod,
    val startMillis: Long,
    val offsetMillis: Long,
    val lengthMillis: Long,
    val additionalHeaders: Map<String, String>? = null
)
