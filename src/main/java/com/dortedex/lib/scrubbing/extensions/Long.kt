package com.dortedex.lib.scrubbing.extensions

import java.util.concurrent.TimeUnit

/**
 * Milliseconds to whole seconds.
 */
fun Long.toSecs(): Long = TimeUnit.MILLISECONDS.toSeconds(this)
