/*
 * Wraps a ConsoleLogger and puts the simple class name, line number and method of the calling code
 * in front of every message. The frame is chosen by a LogStackTraceElementFactory built from
 * ignoreStackTraceUntil. Every Logger method forwards to the same-level method of the wrapped
 * logger, so the prefix is computed on each call, in the thread that logs. Dev calls are sent to
 * d, so unlike a bare ConsoleLogger their output does appear.
 */
package com.dortedex.lib.log.logger

import com.dortedex.lib.log.LogLevel
import com.dortedex.lib.log.LogStackTraceElementFactory
import com.dortedex.lib.log.extensions.stackTraceString

class DetailedConsoleLogger(
    private val tag: String,
    private val consoleLogger: ConsoleLogger = ConsoleLogger(tag),
    private val ignoreStackTraceUntil: Class<*> = DetailedConsoleLogger::class.java
) : Logger {

    /**
     * Lets callers pick the class without passing a ConsoleLogger; it builds one with the same
     * tag.
     */
    constructor(
        tag: String,
        ignoreStackTraceUntil: Class<*> = DetailedConsoleLogger::class.java
    ) : this(tag, ConsoleLogger(tag), ignoreStackTraceUntil)

    /**
     * Created once per logger, and asked for the calling frame on every message.
     */
    private val logStackTraceElementFactory: LogStackTraceElementFactory = LogStackTraceElementFactory(ignoreStackTraceUntil)

    override fun log(level: LogLevel, log: String, t: Throwable) = consoleLogger.log(level, log.withCallStackPrefix(), t)
    override fun log(level: LogLevel, log: String) = consoleLogger.log(level, log.withCallStackPrefix())
    override fun e(log: String, t: Throwable) = consoleLogger.e(log.withCallStackPrefix(), t)
    override fun e(log: String) = consoleLogger.e(log.withCallStackPrefix())
    override fun w(log: String, t: Throwable) = consoleLogger.w(log.withCallStackPrefix(), t)
    override fun w(log: String) = consoleLogger.w(log.withCallStackPrefix())
    override fun i(log: String, t: Throwable) = consoleLogger.i(log.withCallStackPrefix(), t)
    override fun i(log: String) = consoleLogger.i(log.withCallStackPrefix())
    override fun d(log: String, t: Throwable) = consoleLogger.d(log.withCallStackPrefix(), t)
    override fun d(log: String) = consoleLogger.d(log.withCallStackPrefix())
    override fun v(log: String, t: Throwable) = consoleLogger.v(log.withCallStackPrefix(), t)
    override fun v(log: String) = consoleLogger.v(log.withCallStackPrefix())
    /**
     * Dev is forwarded as debug, so these messages are printed even though ConsoleLogger.dev does
     * nothing.
     */
    override fun dev(log: String, t: Throwable) = consoleLogger.d(log.withCallStackPrefix(), t)
    override fun dev(log: String) = consoleLogger.d(log.withCallStackPrefix())
    /**
     * The prefix is added to the whole trace text, so it appears only before the first line of the
     * trace.
     */
    override fun stackTrace() = consoleLogger.d(Thread.currentThread().stackTraceString().withCallStackPrefix())

    // Prefixes the message with the calling class, line number and method.
    private fun String.withCallStackPrefix(): String {
        val stackTraceElement = logStackTraceElementFactory.get()
        val (className: String, lineNumber: Int, methodName: String) = stackTraceElement?.let {
            Triple(it.className, it.lineNumber, it.methodName)
        } ?: Triple("", -1, "")
        return className.substringAfterLast(".") + "($lineNumber), $methodName: $this"
    }
}
