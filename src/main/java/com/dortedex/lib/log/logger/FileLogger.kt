/*
 * Writes leveled, timestamped lines to a log file through a LogFileWriter. The writer is created
 * once from the singleton factory with the directory, file name, file size and archive count.
 * Every level method goes through logMessage, which drops anything below the cutoff, writes one
 * formatted line, then writes the throwable's stack trace if there is one. stackTrace writes
 * directly to the writer and is never filtered by level.
 */
package com.dortedex.lib.log.logger

import com.dortedex.lib.log.LogLevel
import com.dortedex.lib.log.filelogging.LogFileArchiver
import com.dortedex.lib.log.filelogging.LogFileWriter
import com.dortedex.lib.log.filelogging.LogFileWriterFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("SimpleDateFormat")
class FileLogger(
    private val logLevelCutoff: LogLevel = LogLevel.DEBUG,
    fileSizeBytes: Int = LogFileArchiver.DEFAULT_FILE_SIZE_BYTES,
    numberOfArchivedFiles: Int = 5,
    logDirectoryPath: String,
    logFileName: String
): Logger {

    companion object {
        private const val LOG_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"
        /**
         * A single formatter shared by every FileLogger instance, using the root locale so the
         * digits don't depend on the device language.
         */
        private val dateFormat = SimpleDateFormat(LOG_DATE_PATTERN, Locale.ROOT)
    }

    private val logFileWriter: LogFileWriter = LogFileWriterFactory.getInstance().create(
        logDirectoryPath,
        logFileName,
        fileSizeBytes,
        numberOfArchivedFiles,
    )

    override fun e(log: String) = logMessage(LogLevel.ERROR, log, null)

    override fun e(log: String, t: Throwable) = logMessage(LogLevel.ERROR, log, t)

    override fun w(log: String) = logMessage(LogLevel.WARNING, log, null)

    override fun w(log: String, t: Throwable) = logMessage(LogLevel.WARNING, log, t)

    override fun i(log: String) = logMessage(LogLevel.INFO, log, null)

    override fun i(log: String, t: Throwable) = logMessage(LogLevel.INFO, log, t)

    override fun d(log: String) = logMessage(LogLevel.DEBUG, log, null)

    override fun d(log: String, t: Throwable) = logMessage(LogLevel.DEBUG, log, t)

    override fun v(log: String) = logMessage(LogLevel.VERBOSE, log, null)

    override fun v(log: String, t: Throwable) = logMessage(LogLevel.VERBOSE, log, t)

    override fun dev(log: String) = logMessage(LogLevel.DEBUG, log, null)

    override fun dev(log: String, t: Throwable) = logMessage(LogLevel.DEBUG, log, t)

    /**
     * A fresh Throwable records the stack at this call, and the cutoff is not checked.
     */
    override fun stackTrace() = logFileWriter.writeStackTrace(Throwable())

    override fun log(level: LogLevel, log: String, t: Throwable) = logMessage(level, log, t)

    override fun log(level: LogLevel, log: String) = logMessage(level, log, null)

    private fun logMessage(logLevel: LogLevel, logMessage: String, throwable: Throwable?) {
        // When the level compares below the cutoff, both the line and any throwable are skipped.
        // The throwable's trace is written after its line.
        if (logLevel >= logLevelCutoff) {
            logFileWriter.write(formatLogMessage(logLevel, logMessage))
            throwable?.let {
                logFileWriter.writeStackTrace(throwable)
            }
        }
    }

    /**
     * The pattern %-5s left-pads the level name to five characters, so INFO becomes "INFO " and
     * the columns line up. Longer names such as WARNING are not cut.
     */
    private fun formatLogMessage(logLevel: LogLevel, message: String): String = String.format("%s %-5s %s",
        synchronized(dateFormat) { dateFormat.format(Date()) }, logLevel.name, message)

}
