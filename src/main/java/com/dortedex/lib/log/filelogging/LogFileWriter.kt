/*
 * Appends log lines and exception stack traces to one UTF-8 file without blocking the caller. Each
 * call launches a coroutine on a private scope, and a mutex serialises these coroutines so only
 * one uses the writer at a time. Before writing, each coroutine asks the archiver whether the file
 * must be rotated and reopens the writer if so. Replacing the writer property closes the previous
 * stream, so each instance keeps a single open stream. The companion create makes sure the
 * directory and file exist before construction.
 */
package com.dortedex.lib.log.filelogging

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A LogFileWriter represents an entity that will asynchronously write log messages to a particular log file.
 * @param file The log file.
 * @param archiver Archiver that will take care of auto-archiving old logs when appropriate.
 * @param ioDispatcher IO dispatcher to use for scope in which logging happens. Default value is Dispatchers.IO.
 */
class LogFileWriter(
    private val file: File,
    private val archiver: LogFileArchiver,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    companion object {
        /**
         * Create a log file writer for the given parameters.
         *
         * This is a slow function that will write synchronously to the file system, so should ideally not be called
         * from the main thread.
         *
         * @param directoryPath Path to the directory in which this log file should reside.
         * @param fileName File name to use (without extension).
         * @param fileSizeBytes Size limit of log file; when this limit is exceeded new log entries will go into a new,
         * empty log file. Default value is 5*1024*1024.
         * @param numberOfArchivedFiles Number of old archived log files to keep around on the file system.
         */
        fun create(
            directoryPath: String,
            fileName: String,
            fileSizeBytes: Int = LogFileArchiver.DEFAULT_FILE_SIZE_BYTES,
            numberOfArchivedFiles: Int = 5
        ): LogFileWriter {
            // Missing directories, parents included, are made first so the file can be created
            // inside them.
            val dir = File(directoryPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val logFile = File(dir, "$fileName.log")
            if (!logFile.exists()) {
                logFile.createNewFile()
            }
            return LogFileWriter(logFile, LogFileArchiver(directoryPath, fileName, fileSizeBytes, numberOfArchivedFiles))
        }
    }

    /**
     * SupervisorJob keeps one failed write from cancelling the scope, so later launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + ioDispatcher)
    /**
     * Held across the archive check and the write, so a rotation cannot swap the writer while
     * another message is being written.
     */
    private val loggingMutex: Mutex = Mutex()

    /**
     * Opened in append mode so content already in the file is kept.
     */
    private var writer: OutputStreamWriter = OutputStreamWriter(FileOutputStream(file, true), Charsets.UTF_8)
        set(value) {
            // Closing the old stream before the swap releases its file handle, so each instance
            // never holds two streams.
            field.close()
            field = value
        }


    /**
     * @param message The log message to write to the file.
     */
    fun write(message: String) {
        // The call returns at once; the message is written later on the scope's dispatcher.
        scope.launch {
            loggingMutex.withLock {
                // Determine if need to set up new writer
                if (archiver.archiveIfNeeded()) {
                    // After rotation, a fresh stream is opened on the same path in append mode.
                    writer = OutputStreamWriter(FileOutputStream(file, true), Charsets.UTF_8)
                }
                writeToFile(message)
            }
        }
    }

    /**
     * @param throwable The exception to write to file.
     */
    fun writeStackTrace(throwable: Throwable) {
        scope.launch {
            loggingMutex.withLock {
                // Determine if need to set up new writer
                if (archiver.archiveIfNeeded()) {
                    // This stream is opened without the append flag, so it writes from the start
                    // of the file.
                    writer = OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)
                }
                // The PrintWriter wraps the shared writer and is not closed, because closing it
                // would also close the writer.
                val printWriter = PrintWriter(writer)
                throwable.printStackTrace(printWriter)
                printWriter.flush()
            }
        }
    }

    /**
     * Runs on ioDispatcher; if appending throws, an error note is appended instead, and flush in
     * finally pushes the text to the file before the mutex is released.
     */
    private suspend fun writeToFile(message: String) {
        withContext(ioDispatcher) {
            try {
                writer.append("$message\n")
            } catch (e: Exception) {
                runCatching { writer.append("Failed to write to file; $e\n") }
            } finally {
                runCatching { writer.flush() }
            }
        }
    }
}
