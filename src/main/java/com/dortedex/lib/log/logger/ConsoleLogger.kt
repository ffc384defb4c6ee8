/*
 * Sends each log call to Android's Log at the matching priority, always under the one tag given at
 * construction. The level-based log methods only dispatch to the single-letter methods, which call
 * Log directly; dev calls are dropped, and stackTrace writes the current thread's stack at debug
 * priority.
 */
package com.dortedex.lib.log.logger

import android.util.Log
import com.dortedex.lib.log.LogLevel
import com.dortedex.lib.log.extensions.stackTraceString

class ConsoleLogger(
    private val tag: String
): Logger {

    /**
     * Each level maps to the single-letter method of the same priority, so this and the
     * single-letter calls produce identical output.
     */
    override fun log(level: LogLevel, log: String, t: Throwable) {
        when(level) {
            LogLevel.ERROR -> e(log, t)
            LogLevel.WARNING -> w(log, t)
            LogLevel.INFO -> i(log, t)
            LogLevel.DEBUG -> d(log, t)
            LogLevel.VERBOSE -> v(log, t)
        }
    }

    override fun log(level: LogLevel, log: String) {
        when(level) {
            LogLevel.ERROR -> e(log)
            LogLevel.WARNING -> w(log)
            LogLevel.INFO -> i(log)
            LogLevel.DEBUG -> d(log)
            LogLevel.VERBOSE -> v(log)
        }
    }

    override fun e(log: String) {
        Log.e(tag, log)
    }

    override fun e(log: String, t: Throwable) {
        Log.e(tag, log, t)
    }

    override fun w(log: String) {
        Log.w(tag, log)
    }

    override fun w(log: String, t: Throwable) {
        Log.w(tag, log, t)
    }

    override fun i(log: String) {
        Log.i(tag, log)
    }

    override fun i(log: String, t: Throwable) {
        Log.i(tag, log, t)
    }

    override fun d(log: String) {
        Log.d(tag, log)
    }

    override fun d(log: String, t: Throwable) {
        Log.d(tag, log, t)
    }

    override fun v(log: String) {
        Log.v(tag, log)
    }

    override fun v(log: String, t: Throwable) {
        Log.v(tag, log, t)
    }

    /**
     * Dev messages are discarded here, so they never reach Log from this class.
     */
    override fun dev(log: String) {
        // NOOP
    }

    override fun dev(log: String, t: Throwable) {
        // NOOP
    }

    /**
     * Goes through d, so the trace is written at debug priority under the same tag.
     */
    override fun stackTrace() {
        d(Thread.currentThread().stackTraceString())
    }
}
