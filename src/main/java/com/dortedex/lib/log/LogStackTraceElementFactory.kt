/*
 * Finds the caller of a log statement by walking the current thread's stack trace and skipping
 * logging frames.
 */
package com.dortedex.lib.log

import com.dortedex.lib.log.logger.DetailedConsoleLogger
import com.dortedex.lib.log.logger.DetailedFileLogger
import com.dortedex.lib.log.logger.Logger
import com.dortedex.lib.log.logger.RedactingLogger

/**
 * Find the first [StackTraceElement] after [ignoreTracesUntilClass] that doesn't belong to a logging class.
 */
class LogStackTraceElementFactory(
    private val ignoreTracesUntilClass: Class<*> = LogStackTraceElementFactory::class.java
) {
    private val ignoredStackElementClasses = listOf(
        DetailedFileLogger::class.java,
        DetailedConsoleLogger::class.java,
        LogStackTraceElementFactory::class.java,
        AxisLog::class.java,
        RedactingLogger::class.java,
        Logger::class.java,
    )
    /**
     * The start class is ignored as well, so the result is the first frame past it that is not a
     * logger.
     */
    private val ignoredClassNames = (ignoredStackElementClasses + ignoreTracesUntilClass)
        .map { it.name }
        .toHashSet()
    private val ignoreUntilClassName = ignoreTracesUntilClass.name
    fun get(): StackTraceElement? {
        // Frames before the first frame of ignoreTracesUntilClass, including Thread.getStackTrace
        // itself, are dropped; null results if that class never appears on the stack.
        return Thread.currentThread().stackTrace
            .asSequence()
            .dropWhile { it.className != ignoreUntilClassName }
            .firstOrNull { it.className !in ignoredClassNames }
    }
}
