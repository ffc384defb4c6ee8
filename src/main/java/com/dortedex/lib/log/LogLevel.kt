/*
 * Severity levels for log messages, declared from least to most severe.
 */
package com.dortedex.lib.log

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}
