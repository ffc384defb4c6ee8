/*
 * Formats a thread's stack trace as text, one frame per line.
 */
package com.dortedex.lib.log.extensions

fun Thread.stackTraceString(): String {
    val traceString = stackTrace.contentToString()
    return "Stack trace: ${traceString.replace(",", "\n")}"
}
