/*
 * Adapts AxisLog to the Logger interface. Each level method, with or without a Throwable, forwards
 * straight to the AxisLog call of the same letter, and the generic log overloads pick that call
 * from a LogLevel. Developer-level output is the one exception and is dropped.
 */
package com.dortedex.acs.logger

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogLevel
import com.dortedex.lib.log.logger.Logger

class DefaultLogger : Logger {
    override fun e(log: String) = AxisLog.e(log)

    override fun e(log: String, t: Throwable) = AxisLog.e(log, t)

    override fun w(log: String) = AxisLog.w(log)

    override fun w(log: String, t: Throwable) = AxisLog.w(log, t)

    override fun i(log: String) = AxisLog.i(log)

    override fun i(log: String, t: Throwable) = AxisLog.i(log, t)

    override fun d(log: String) = AxisLog.d(log)

    override fun d(log: String, t: Throwable) = AxisLog.d(log, t)

    override fun v(log: String) = AxisLog.v(log)

    override fun v(log: String, t: Throwable) = AxisLog.v(log, t)

    override fun stackTrace() = AxisLog.logStackTrace()

    /**
     * Dispatches on level so that callers holding a LogLevel value reach the same AxisLog methods
     * as the dedicated e/w/i/d/v functions; for example, LogLevel.WARNING ends in AxisLog.w(log).
     */
    override fun log(level: LogLevel, log: String) {
        when (level) {
            LogLevel.VERBOSE -> AxisLog.v(log)
            LogLevel.DEBUG -> AxisLog.d(log)
            LogLevel.INFO -> AxisLog.i(log)
            LogLevel.WARNING -> AxisLog.w(log)
            LogLevel.ERROR -> AxisLog.e(log)
        }
    }

    override fun log(level: LogLevel, log: String, t: Throwable) {
        when (level) {
            LogLevel.VERBOSE -> AxisLog.v(log, t)
            LogLevel.DEBUG -> AxisLog.d(log, t)
            LogLevel.INFO -> AxisLog.i(log, t)
            LogLevel.WARNING -> AxisLog.w(log, t)
            LogLevel.ERROR -> AxisLog.e(log, t)
        }
    }

    override fun dev(log: String) {
        // Developer logs are discarded.
    }

    override fun dev(log: String, t: Throwable) {
        // Developer logs are discarded.
    }
}
