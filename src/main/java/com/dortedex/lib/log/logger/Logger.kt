/*
 * Sets the common logging calls that every logger above offers: one pair per level, with and
 * without a throwable, plus a level-parameterised log and a stack dump.
 */
package com.dortedex.lib.log.logger

import com.dortedex.lib.log.LogLevel

interface Logger {

    fun e(log: String)
    fun e(log: String, t: Throwable)

    fun w(log: String)
    fun w(log: String, t: Throwable)

    fun i(log: String)
    fun i(log: String, t: Throwable)

    fun d(log: String)
    fun d(log: String, t: Throwable)

    fun v(log: String)
    fun v(log: String, t: Throwable)

    /**
     * Implementations differ here: ConsoleLogger drops these calls, while the detailed loggers and
     * FileLogger write them at debug.
     */
    fun dev(log: String)
    fun dev(log: String, t: Throwable)

    fun log(level: LogLevel, log: String, t: Throwable)
    fun log(level: LogLevel, log: String)

    fun stackTrace()
}
