package com.dortedex.lib.scrubbing

/**
 * Where a scrub frame comes from: a Bitmap, image bytes, or a video address (URL or file path)
 * that a retriever reads an I-frame from. The timestamp is the time the source was recorded at,
 * when known.
 */
class ScrubbingSource(val source: Any, val timestamp: Long? = null)
