package com.dortedex.lib.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats times for log messages.
 */
object LogFormat {
    private const val DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"

    /**
     * Renders epoch milliseconds as a local date and time, with the raw value in brackets.
     */
    @JvmStatic
    fun millisToString(millis: Long): String =
        "${SimpleDateFormat(DATE_PATTERN, Locale.ROOT).format(Date(millis))} ($millis)"
}
