/*
 * Wraps a FileLogger and puts the caller's package, current thread name, simple class name, line
 * number and method in front of every message before it is written. The secondary constructor
 * builds the FileLogger from a level cutoff, file size, archive count, directory and file name.
 * Every level method forwards to the matching FileLogger method with the prefixed text, and dev is
 * written as debug. Only stackTrace is passed through without a prefix.
 */
package com.dortedex.lib.log.logger

import com.dortedex.lib.log.LogLevel
import com.dortedex.lib.log.LogStackTraceElementFactory
import com.dortedex.lib.log.filelogging.LogFileArchiver

class DetailedFileLogger(
    private val fileLogger: FileLogger,
    private val loggingClass: Class<*> = DetailedFileLogger::class.java,
): Logger {

    /**
     * The defaults are 5242880 bytes, which is 5 * 1024 * 1024, per file and five archived files.
     * The cutoff defaults to DEBUG.
     */
    constructor(loggingClass: Class<*> = DetailedFileLogger::class.java,
                logLevelCutoff: LogLevel = LogLevel.DEBUG,
                fileSizeBytes: Int = LogFileArchiver.DEFAULT_FILE_SIZE_BYTES,
                numberOfArchivedFiles: Int = 5,
                logDirectoryPath: String,
                logFileName: String
    ): this(FileLogger(logLevelCutoff, fileSizeBytes, numberOfArchivedFiles, logDirectoryPath, logFileName), loggingClass)

    private val logStackTraceElementFactory: LogStackTraceElementFactory = LogStackTraceElementFactory(loggingClass)

    override fun e(log: String) = fileLogger.e(log.withCallStackPrefix())
    override fun e(log: String, t: Throwable) = fileLogger.e(log.withCallStackPrefix(), t)
    override fun w(log: String) = fileLogger.w(log.withCallStackPrefix())
    override fun w(log: String, t: Throwable) = fileLogger.w(log.withCallStackPrefix(), t)
    override fun i(log: String) = fileLogger.i(log.withCallStackPrefix())
    override fun i(log: String, t: Throwable) = fileLogger.i(log.withCallStackPrefix(), t)
    override fun d(log: String) = fileLogger.d(log.withCallStackPrefix())
    override fun d(log: String, t: Throwable) = fileLogger.d(log.withCallStackPrefix(), t)
    override fun v(log: String) = fileLogger.v(log.withCallStackPrefix())
    override fun v(log: String, t: Throwable) = fileLogger.v(log.withCallStackPrefix(), t)
    override fun dev(log: String) = fileLogger.d(log.withCallStackPrefix())
    override fun dev(log: String, t: Throwable) = fileLogger.d(log.withCallStackPrefix(), t)
    /**
     * Forwarded unchanged, so the trace gets no caller prefix.
     */
    override fun stackTrace() = fileLogger.stackTrace()
    override fun log(level: LogLevel, log: String, t: Throwable) = fileLogger.log(level, log.withCallStackPrefix(), t)
    override fun log(level: LogLevel, log: String) = fileLogger.log(level, log.withCallStackPrefix())

    // Prefixes the message with the caller's package, thread, class, line number and method.
    private fun String.withCallStackPrefix(): String {
        val stackTraceElement = logStackTraceElementFactory.get()
        val (className: String, lineNumber: Int, methodName: String) = stackTraceElement?.let {
            Triple(it.className, it.lineNumber, it.methodName)
        } ?: Triple("", -1, "")
        // The name is read at call time, so it names the thread that logged, not the one that
        // built the logger.
        val threadName = Thread.currentThread().name
        val adjustedClassName = className.substringBeforeLast(".").replace(ASSUMED_PACKAGE_PREFIX, "")
        return "[$adjustedClassName] [$threadName] ${className.substringAfterLast(".")}($lineNumber), $methodName $this"
    }

    companion object {
        private const val ASSUMED_PACKAGE_PREFIX = "com.dortedex."
    }
}
