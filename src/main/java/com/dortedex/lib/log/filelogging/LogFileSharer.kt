/*
 * Packs an app's combined log file into a single-entry zip and returns a chooser intent for
 * sharing it. The public entry point hands off to createZipArchive on the IO dispatcher. That
 * method gets the combined log from LogFileArchiver and streams its bytes into the zip entry
 * through channels. It then appends device details and any custom text, deletes the combined log
 * and returns a FileProvider content Uri. A null Uri, whether from a missing combined log or an
 * IOException, becomes an ARCHIVING_FAILED error result.
 */
package com.dortedex.lib.log.filelogging

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.FileChannel
import java.nio.channels.WritableByteChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This object is responsible for preparing the share log intent chooser for a specific log file.
 */
object LogFileSharer {

    /**
     * Positional arguments are the source tag, the description (the device name) and the formatted
     * timestamp, in that order.
     */
    private const val FILENAME_ZIP_PATTERN = "log_%1\$s_%2\$s_%3\$s.zip"
    private const val FILENAME_ZIP_LOG_PATTERN = "log_%1\$s_%2\$s_%3\$s.log"
    /**
     * Minute resolution means two archives made in the same minute for the same tag and device get
     * the same name, and FileOutputStream overwrites the earlier file.
     */
    private const val ZIP_ARCHIVE_DATE_PATTERN = "yyyy-MM-dd_HH-mm"

    private const val MIME_TYPE = "application/zip"

    /**
     * Creates an intent to share the log file.
     *
     * The method creates a zip archive of log files and sends them to sharing providers.
     *
     * @param logFileName The name of the base log files.
     * @param logDirectory The absolute path to the log file directory.
     * @param context The current context
     * @param customInfo Add custom information to be appended to the log file.
     * @param sourceTag This tag is used to describe the source of the logging.
     * By default the application package name is used, and this tag will be used in the names of the archive and of its log entry.
     *
     * @return Returns a success result holding an intent chooser for the original share log intent,
     * or an error result if archiving failed.
     */
    suspend fun createShareLogIntentChooser(
        logFileName: String,
        logDirectory: String,
        context: Context,
        customInfo: String?,
        sourceTag: String?
    ): ShareLogResult {
        // The device name is used as the archive's file description, so the zip name and its entry
        // name carry the same device name.
        val deviceName = getDeviceName()
        val logArchiveUri = createZipArchive(logFileName, logDirectory, deviceName, customInfo, sourceTag, context)

        return if (logArchiveUri == null) {
            ShareLogResult.Error(ShareLogError.ARCHIVING_FAILED)
        } else {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = MIME_TYPE
                putExtra(Intent.EXTRA_STREAM, logArchiveUri)
            }

            // A null title lets the system chooser show its default heading.
            ShareLogResult.Success(Intent.createChooser(intent, null))
        }
    }

    /**
     * Create log archive from the combined log of the given directory.
     *
     * @param logFileName The name of the base log file.
     * @param logDirectory The absolute path to the log file directory.
     * @param fileDescription The string which describes the log file.
     * @param context The current context.
     * @param customInfo Add custom information to be appended to the logs.
     * @param sourceTag This tag is used to describe the source of the logging.
     * By default the application package name is used, and this tag will be used in the names of the archive and of its log entry.
     *
     * @return A content Uri of the created zip file. Return null if archiving failed.
     */
    private suspend fun createZipArchive(
        logFileName: String,
        logDirectory: String,
        fileDescription: String,
        customInfo: String?,
        sourceTag: String?,
        context: Context
    ): Uri? {
        // All file reading, zipping and deleting runs on the IO dispatcher and suspends the caller
        // until the Uri or null is ready.
        return withContext(Dispatchers.IO) {
            val archiver = LogFileArchiver(fileDir = logDirectory, fileName = logFileName)
            val deviceName = getDeviceName()
            // Locale.ROOT keeps the timestamp digits and separators independent of the device
            // locale.
            val dateFormat = SimpleDateFormat(ZIP_ARCHIVE_DATE_PATTERN, Locale.ROOT)
            val date = Date()

            val tag = sourceTag ?: context.packageName

            val zipName = String.format(Locale.ROOT, FILENAME_ZIP_PATTERN, tag, fileDescription, dateFormat.format(date))

            var logFileInputStream: FileInputStream? = null
            var zipOutputStream: ZipOutputStream? = null
            var logFileChannel: FileChannel? = null
            var zipOutputChannel: WritableByteChannel? = null
            try {
                // With no combined log this returns null before any stream is opened; the finally
                // block still runs, and close skips the null references.
                val combinedLog = archiver.getCombinedLog() ?: return@withContext null
                logFileInputStream = FileInputStream(combinedLog)
                logFileChannel = logFileInputStream.channel
                // The zip is written into the log directory itself, under the same name later
                // passed to FileProvider.
                zipOutputStream = ZipOutputStream(BufferedOutputStream(FileOutputStream(File(logDirectory, zipName))))
                val zipEntryName = String.format(Locale.ROOT, FILENAME_ZIP_LOG_PATTERN, tag, deviceName, dateFormat.format(date))
                val zipEntry = ZipEntry(zipEntryName)
                // The entry must be opened before any bytes go through the channel, because
                // everything written below becomes this one entry's content.
                zipOutputStream.putNextEntry(zipEntry)
                zipOutputChannel = Channels.newChannel(zipOutputStream)
                // Copies from position 0 for the full current size of the combined log.
                logFileChannel.transferTo(0, logFileChannel.size(), zipOutputChannel)
                // Device info follows the last log byte directly, and the custom info section
                // comes after it with its own leading newline.
                appendDeviceInfo(context, zipOutputChannel)
                appendCustomInfo(customInfo, zipOutputChannel)
                // The combined log is removed only after all writes succeed; after an IOException
                // it is left in place.
                archiver.deleteCombinedLog()
                // The authority is the package name plus ".log", which must match the FileProvider
                // declared for the app.
                FileProvider.getUriForFile(context, "${context.packageName}.log", File(logDirectory, zipName))
            } catch (e: IOException) {
                Log.e(null, null, e)
                null
            } finally {
                try {
                    // closeEntry has its own guard so that a failure here still lets the streams
                    // and channels below be closed.
                    zipOutputStream?.closeEntry()
                } catch (e: IOException) {
                    Log.e(null, null, e)
                }
                // Closing the ZipOutputStream finishes the archive; the wrapping channel is closed
                // after it, on an already closed stream.
                close(logFileInputStream, zipOutputStream, logFileChannel, zipOutputChannel)
            }
        }
    }

    /**
     * Append device and application info.
     *
     * @param context The current context.
     * @param channel The channel to write into.
     */
    private fun appendDeviceInfo(context: Context, channel: WritableByteChannel) {
        // If the package manager can't find this package, the version shows as "unknown".
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }

        val text = with(StringBuilder()) {
            append("---Device info---")
            append("\nManufacturer: ")
            append(Build.MANUFACTURER)
            append("\nModel: ")
            append(Build.MODEL)
            append("\nAndroid version: ")
            append(Build.VERSION.RELEASE)
            append("\nApplication version: ")
            append(versionName)
            toString()
        }
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = text.toByteArray()
        val deviceInfo = ByteBuffer.wrap(bytes)
        channel.write(deviceInfo)
    }

    /**
     * Append custom information to the logs.
     *
     * @param customInfo The custom information to append.
     * @param channel The channel to write into.
     */
    private fun appendCustomInfo(customInfo: String?, channel: WritableByteChannel) {
        // Null, empty or whitespace-only text adds no section at all.
        if (customInfo.isNullOrBlank()) return

        val text = with(StringBuilder()) {
            append("\n---Application info---\n")
            append(customInfo)
            toString()
        }
        val customInfoByteBuffer = ByteBuffer.wrap(text.toByteArray())
        channel.write(customInfoByteBuffer)
    }

    /**
     * The manufacturer is kept as is, but the model is lowercased and stripped of everything
     * except letters, digits, underscore and hyphen; for example manufacturer "Google" and model
     * "Pixel 7" give "Google_pixel7".
     */
    private fun getDeviceName() = "${Build.MANUFACTURER}_${Build.MODEL.lowercase(Locale.ROOT).replace("[^a-zA-Z0-9_-]".toRegex(), "")}"

    /**
     * Close closables array.
     *
     * @param closables The array of [Closeable] to close.
     */
    private fun close(vararg closables: Closeable?) {
        // Each close is attempted on its own, so an IOException from one is logged and the
        // remaining ones are still closed.
        closables.forEach { closable ->
            try {
                closable?.close()
            } catch (e: IOException) {
                Log.e(null, null, e)
            }
        }
    }
}
