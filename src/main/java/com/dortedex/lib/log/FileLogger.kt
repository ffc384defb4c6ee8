/*
 * Writes level-filtered, timestamped log lines to a file in the app's private logs directory,
 * rotates that file into numbered backups, and can bundle all log files into a zip that is offered
 * through a share chooser. All file work runs on one single-thread executor, so the setup in init,
 * every queued write with its rollover check, and archive creation run one at a time in submission
 * order. The writer is first assigned by the init task, which is queued before any log task can
 * be. Archive creation joins the backups oldest first and then the active file, zips the result
 * with device and custom info, and posts the outcome to the main thread, where the callback
 * receives either a chooser Intent or a failure.
 */
package com.dortedex.lib.log

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.content.FileProvider

import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.FileChannel
import java.nio.channels.WritableByteChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * maxIndex is how many numbered backups are kept; 0 turns rotation off, so the active file grows
 * without limit. Messages below logLevelCutoff are dropped.
 */
internal class FileLogger(
    context: Context,
    private val maxIndex: Int,
    private val logLevelCutoff: LogLevel
) {
    companion object {
        /**
         * 5 MiB, which is 5,242,880 bytes. Rollover happens only once the active file is strictly
         * larger than this, and the check runs before each write, so a file can exceed the limit
         * by one message.
         */
        private const val MAX_SIZE_PER_FILE = 1024 * 1024 * 5

        private const val LOG_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"
        private const val ZIP_ARCHIVE_DATE_PATTERN = "yyyy-MM-dd_HH-mm"

        private const val LOG_FILES_DIRECTORY = "/logs/"
        private const val FILENAME_LOG_FILE = "log.log"
        private const val FILENAME_ROLLED_LOG_FILE_PATTERN = "log%d.log"

        private const val FILENAME_COMBINED_LOG_FILE = "logs.log"
        /**
         * The positional arguments are the package name, the device name and the formatted date.
         */
        private const val FILENAME_ZIP_PATTERN = "log_%1\$s_%2\$s_%3\$s.zip"
        private const val FILENAME_ZIP_LOG_PATTERN = "log_%1\$s_%2\$s_%3\$s.log"

        /**
         * Appended to the package name to form the FileProvider authority used in
         * createZipArchive.
         */
        private const val AUTHORITY_SUFFIX = ".log"

        private const val MIME_TYPE = "application/zip"
    }

    /**
     * Set by the init task and replaced on rollover. It is only touched on bgExecutor.
     */
    private lateinit var writer: OutputStreamWriter
    private val pathToLogsDirectory: File = File(context.filesDir.path + LOG_FILES_DIRECTORY)

    private val bgExecutor: Executor = Executors.newSingleThreadExecutor()
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * SimpleDateFormat is not thread-safe, and log can be called from any thread, so
     * formatLogMessage synchronizes on this instance.
     */
    private val dateFormat = SimpleDateFormat(LOG_DATE_PATTERN, Locale.getDefault())

    init {
        bgExecutor.execute {
            if (!pathToLogsDirectory.exists()) {
                pathToLogsDirectory.mkdirs()
            }
            val activeLogFile = getActiveLogFile()
            if (!activeLogFile.exists()) {
                activeLogFile.createNewFile()
            }
            // Opened in append mode so that earlier contents survive a restart.
            writer = OutputStreamWriter(FileOutputStream(activeLogFile, true), Charsets.UTF_8)
            // Handles an active file that is already over the limit when the logger starts.
            rollOverIfNeeded()
        }
    }

    fun log(level: LogLevel, logMessage: String, tr: Throwable?) {
        // The check runs on the calling thread, so filtered messages are never queued.
        if (level < logLevelCutoff) {
            return
        }
        // Formatting happens before queueing, so the timestamp reflects the call time rather than
        // the time the background task runs.
        val formattedMessage = formatLogMessage(level, logMessage)
        bgExecutor.execute {
            try {
                // Runs before the append so that the message lands in the fresh file after a
                // rollover.
                rollOverIfNeeded()

                writer.append(formattedMessage)
                tr?.let {
                    writer.append(tr.toString()).append('\n')
                    // PrintWriter wraps the same writer, so the stack trace goes into the log file
                    // right after the message.
                    it.printStackTrace(PrintWriter(writer))
                }
            } catch (e: Throwable) {
                // Errors go to logcat and are not rethrown, which keeps the executor thread alive
                // for later tasks.
                Log.e(
                    null,
                    "Failed to log to file: $formattedMessage",
                    e
                )
            } finally {
                // Flushes after every message so that written lines reach the file without waiting
                // for a rollover.
                writer.flush()
            }
        }
    }

    private fun formatLogMessage(level: LogLevel, message: String): String {
        val timestamp = synchronized(dateFormat) { dateFormat.format(Date()) }
        // The level name is left-aligned and padded to 5 characters, so "INFO" becomes "INFO " and
        // the columns line up. %n adds the platform line separator, and the default locale
        // applies.
        return String.format("%s %-5s %s%n", timestamp, level.name, message)
    }

    /**
     * Trace with maxIndex 3 and an oversized log.log: log3.log is deleted, log2 becomes log3, log1
     * becomes log2, log.log becomes log1.log, and an empty log.log is created and reopened for
     * writing.
     */
    private fun rollOverIfNeeded(): File {
        val activeLogFile = getActiveLogFile()
        if (maxIndex == 0) {
            return activeLogFile
        }
        if (activeLogFile.length() > MAX_SIZE_PER_FILE) {
            val oldestFile = getLogFileByIndex(maxIndex)
            if (oldestFile.exists()) {
                oldestFile.delete()
            }
            // Shifts run from the highest index down, so no rename lands on a file that has not
            // yet been moved.
            for (i in maxIndex - 1 downTo 1) {
                val renameFrom = getLogFileByIndex(i)
                val renameTo = getLogFileByIndex(i + 1)
                renameFrom.renameTo(renameTo)
            }
            activeLogFile.renameTo(getLogFileByIndex(1))
            activeLogFile.createNewFile()
            // The writer is closed only after the renames. Its remaining bytes go to the renamed
            // file, because the open descriptor follows the file, not the name.
            writer.close()
            writer = OutputStreamWriter(FileOutputStream(activeLogFile), Charsets.UTF_8)
        }
        return activeLogFile
    }

    private fun getActiveLogFile(): File {
        return File(pathToLogsDirectory, FILENAME_LOG_FILE)
    }

    private fun getLogFileByIndex(index: Int): File {
        // Locale.ROOT keeps ASCII digits in file names on every device locale; index 2 gives
        // "log2.log".
        val fileName = String.format(Locale.ROOT, FILENAME_ROLLED_LOG_FILE_PATTERN, index)
        return File(pathToLogsDirectory, fileName)
    }

    fun createShareLogIntentChooser(
        context: Context,
        callback: AxisLog.OnShareLogCallback,
        customInfo: String?
    ) {
        // Returns at once. The result arrives later on the main thread through the callback.
        bgExecutor.execute(
            ShareZipArchiveRunnable(context, callback, customInfo)
        )
    }

    /**
     * An inner class so it can reach the logs directory, maxIndex and mainHandler. It runs on
     * bgExecutor, so joining the files cannot interleave with writes.
     */
    private inner class ShareZipArchiveRunnable(
        private val context: Context,
        private val callback: AxisLog.OnShareLogCallback,
        private val customInfo: String?
    ) : Runnable {

        private var archivedLogUri: Uri? = null

        override fun run() {
            archivedLogUri = createZipArchive(customInfo)
            mainHandler.post {
                // An identity check against the Uri.EMPTY sentinel, which every failure path in
                // createZipArchive returns.
                if (archivedLogUri === Uri.EMPTY) {
                    callback.onFailure()
                    return@post
                }
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = MIME_TYPE
                shareIntent.putExtra(Intent.EXTRA_STREAM, archivedLogUri)
                callback.onSuccess(Intent.createChooser(shareIntent, null))
            }
        }

        private fun createZipArchive(customInfo: String?): Uri {
            val deviceName =
                getDeviceName()
            val dateFormat =
                SimpleDateFormat(
                    ZIP_ARCHIVE_DATE_PATTERN,
                    Locale.ROOT
                )
            val currentDate = Date()
            // Produces log_<package>_<device>_<date>.zip. The date pattern uses dashes and an
            // underscore, so the name contains no colons.
            val archiveName = String.format(
                Locale.ROOT,
                FILENAME_ZIP_PATTERN,
                context.packageName,
                deviceName,
                dateFormat.format(currentDate)
            )

            // Fails when joining throws or the joined file is empty.
            if (!combineLogFiles()) {
                return Uri.EMPTY
            }

            var finalLogStream: FileInputStream? = null
            var finalLogChannel: FileChannel? = null
            var zos: ZipOutputStream? = null
            var finalLogDestination: WritableByteChannel? = null

            try {
                val finalLogFile = File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE)
                finalLogStream = FileInputStream(finalLogFile)
                finalLogChannel = finalLogStream.channel

                val file = File(pathToLogsDirectory, archiveName)
                zos = ZipOutputStream(BufferedOutputStream(FileOutputStream(file)))

                val logName = String.format(
                    Locale.ROOT,
                    FILENAME_ZIP_LOG_PATTERN,
                    context.packageName,
                    deviceName,
                    dateFormat.format(currentDate)
                )
                zos.putNextEntry(ZipEntry(logName))
                finalLogDestination = Channels.newChannel(zos)
                // Copies the whole joined log into the open zip entry.
                finalLogChannel.transferTo(0, finalLogChannel.size(), finalLogDestination)
                // The joined text ends with the "\n" written by appendLine, so the device info
                // header starts on its own line inside the same entry.
                appendDeviceInfo(context, finalLogDestination)
                appendCustomInfo(customInfo, finalLogDestination)
                // Runs only on success. After an IOException the joined file stays and is
                // truncated on the next attempt.
                deleteCombinedLog()
            } catch (e: IOException) {
                Log.e(null, null, e)
                return Uri.EMPTY
            } finally {
                zos?.let {
                    try {
                        // The entry is closed before the streams so that the zip gets its entry
                        // trailer.
                        it.closeEntry()
                    } catch (e2: IOException) {
                        Log.e(null, null, e2)
                    }
                }
                close(finalLogStream, zos, finalLogChannel, finalLogDestination)
            }

            return FileProvider.getUriForFile(
                context,
                context.packageName + AUTHORITY_SUFFIX,
                File(pathToLogsDirectory, archiveName)
            )
        }

        private fun combineLogFiles(): Boolean {
            try {
                val combineTo = File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE)
                // A FileOutputStream without append truncates any leftover joined file.
                val bufferedFileWriter = BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(
                            combineTo
                        ), Charsets.UTF_8
                    ), 8192
                )
                bufferedFileWriter.use { writer ->
                    for (index in maxIndex downTo 1) {
                        val filename = String.format(
                            Locale.ROOT,
                            FILENAME_ROLLED_LOG_FILE_PATTERN,
                            index
                        )
                        val logFile = File(pathToLogsDirectory, filename)
                        if (logFile.exists()) {
                            val combineLogLine: (String) -> Unit = { line ->
                                writer.appendLine(line)
                            }
                            // Lines are read as UTF-8 and rewritten with "\n", so the original
                            // line separators become "\n".
                            logFile.forEachLine(action = combineLogLine)
                        }
                    }
                    val logFile = File(pathToLogsDirectory, FILENAME_LOG_FILE)
                    if (logFile.exists()) {
                        val combineLogLine: (String) -> Unit = { line ->
                            writer.appendLine(line)
                        }
                        logFile.forEachLine(action = combineLogLine)
                    }
                }
                // No log content at all counts as failure, and the empty file is removed.
                if (combineTo.length() == 0L) {
                    deleteCombinedLog()
                    return false
                }
                return true
            } catch (e: IOException) {
                Log.e(null, null, e)
                return false
            }
        }

        private fun deleteCombinedLog() {
            val combinedLog = File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE)
            if (combinedLog.exists()) {
                combinedLog.delete()
            }
        }

        private fun appendDeviceInfo(context: Context, finalLogDestination: WritableByteChannel) {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val androidVersion = Build.VERSION.RELEASE
            // versionName may be null; StringBuilder then appends the text "null".
            var appVersion: String? = "unknown"
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                appVersion = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                // Ignore
            }
            val deviceInfo = StringBuilder("---Device info---")
                .append("\nManufacturer: ").append(manufacturer)
                .append("\nModel: ").append(model)
                .append("\nAndroid version: ").append(androidVersion)
                .append("\nApplication version: ").append(appVersion)
                .toString()
            val buffer = ByteBuffer.wrap(deviceInfo.toByteArray(Charsets.UTF_8))
            finalLogDestination.write(buffer)
        }

        private fun appendCustomInfo(customInfo: String?, finalLogDestination: WritableByteChannel) {
            customInfo?.let {
                // Null or blank custom info adds nothing, not even the header.
                if (it.isNotBlank()) {
                    val separator = "\n---Application info---"
                    val buffer = ByteBuffer.wrap("$separator\n$it".toByteArray(Charsets.UTF_8))
                    finalLogDestination.write(buffer)
                }
            }
        }

        // Manufacturer plus the lowercased model with everything but letters, digits, '_' and '-' removed
        private fun getDeviceName(): String {
            // For example, the model "Model X-1 (5G)" becomes "model x-1 (5g)" and then
            // "modelx-15g". The manufacturer is used unfiltered.
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL.lowercase(Locale.ROOT)
            val regex = Regex("[^a-zA-Z0-9_-]")
            return "${manufacturer}_${model.replace(regex, "")}"
        }

        /**
         * Each closeable is closed on its own. An IOException is logged and the rest are still
         * closed, and null entries are skipped.
         */
        private fun close(vararg closeables: Closeable?) {
            closeables.forEach {
                try {
                    it?.close()
                } catch (e: IOException) {
                    Log.e(null, null, e)
                }
            }
        }
    }
}
