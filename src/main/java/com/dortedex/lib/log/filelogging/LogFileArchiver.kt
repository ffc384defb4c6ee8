/*
 * Rotates a size-capped log file through numbered archive files and can merge them, oldest first,
 * into a single combined file. All three methods build paths from fileDir and getIndexedFileName
 * and keep no state of their own, so they share files only through the filesystem.
 */
package com.dortedex.lib.log.filelogging

import java.io.File
import java.io.IOException

/**
 * numberOfArchivedFiles counts the live log too, so the default of 5 keeps app.log plus app1.log
 * to app4.log.
 */
class LogFileArchiver(
    private val fileDir: String,
    private val fileName: String,
    private val maxFileSizeBytes: Int = DEFAULT_FILE_SIZE_BYTES,
    private val numberOfArchivedFiles: Int = 5,
) {

    /**
     * Renames a file to an indexed name and creates a new file with the original name
     * if the original file's size is at or above [maxFileSizeBytes].
     *
     * Naming algorithm:
     * - Live log file "app.log" is always indexed 0, so it is referred to as 'live log' below.
     * - Archived file indexes run from 1 up to [numberOfArchivedFiles] - 1.
     * - On each archive, every archived file moves up one index; the file at the highest index is replaced.
     *
     * For example, assume [fileDir] is ./logs, [fileName] is "app" and [numberOfArchivedFiles] is 5.
     * When the live log reaches [maxFileSizeBytes]:
     *    ```
     *    deleted   : "app4.log"
     *    moved     : "app3.log" -> "app4.log"
     *    moved     : "app2.log" -> "app3.log"
     *    moved     : "app1.log" -> "app2.log"
     *    renamed   : "app.log"  -> "app1.log"
     *    created   : "app.log"
     *    ```
     * Missing files are skipped.
     *
     * @return true if the live log was archived.
     */
    fun archiveIfNeeded() : Boolean {
        if (numberOfArchivedFiles <= 0) return false

        val liveLogIndex = 0
        val firstArchivedIndex = 1
        val secondArchivedIndex = 2
        val liveLogFile = File(fileDir, getIndexedFileName(fileName, liveLogIndex))
        // File.length() gives 0 for a missing file, so a missing live log is not rotated unless
        // maxFileSizeBytes is 0 or less.
        if (liveLogFile.length() < maxFileSizeBytes) return false

        // Shift archived files up one index, starting with the highest index.
        val oldestFileIndex = numberOfArchivedFiles - 1
        // With numberOfArchivedFiles = 2 this range is empty, and only the live log is renamed to
        // index 1.
        for (index in oldestFileIndex downTo secondArchivedIndex) {
            val fileToDelete = File(fileDir, getIndexedFileName(fileName, index))
            val fileToMove = File(fileDir, getIndexedFileName(fileName, index - 1))

            // Gaps in the sequence are skipped, so a missing app2.log leaves app3.log where it is.
            if (!fileToMove.exists()) continue

            if (fileToMove.exists() && fileToDelete.exists().not()) {
                fileToMove.renameTo(fileToDelete)
            } else {
                // How File.renameTo handles an existing target depends on the platform, so the
                // target is deleted first.
                fileToDelete.delete()
                fileToMove.renameTo(fileToDelete)
            }
        }
        val oldestArchivedLog = File(fileDir, getIndexedFileName(fileName, firstArchivedIndex))
        liveLogFile.renameTo(oldestArchivedLog)
        // An empty live file is recreated so later size checks and writes start from zero.
        liveLogFile.createNewFile()
        return true
    }

    /**
     * Combines the archived logs, highest index first, and then the live log
     * in [fileDir] into one log file if [numberOfArchivedFiles] is greater than 0.
     *
     * @return the combined log file, or null if [numberOfArchivedFiles] is not greater than 0 or writing failed.
     */
    fun getCombinedLog(): File? {
        if (numberOfArchivedFiles <= 0) return null
        val combinedLog = File(fileDir, COMBINED_FILE_NAME)
        try {

            // The writer overwrites any earlier combined.log, then copies archives from the
            // highest index, which is the oldest, down to 1.
            combinedLog.bufferedWriter().use { writer ->
                for (index in numberOfArchivedFiles - 1 downTo 1) {
                    val archivedFile = File(fileDir, getIndexedFileName(fileName, index))
                    if (archivedFile.exists()) {
                        archivedFile.forEachLine {
                            writer.write(it + "\n")
                        }
                    }
                }
            }

            // The live log is added after the writer closes, so its lines come last and are
            // appended one line per write.
            val liveFile: File = File(fileDir, getIndexedFileName(fileName, 0))
            if (liveFile.exists()) {
                liveFile.forEachLine {
                    combinedLog.appendText(it + "\n")
                }
            }

            return File(fileDir, COMBINED_FILE_NAME)
        } catch (e: IOException) {
            return null
        }
    }

    /**
     * Deletes the combined log file if it exists.
     */
    fun deleteCombinedLog() {
        val combinedLog = File(fileDir, COMBINED_FILE_NAME)
        if (combinedLog.exists()) {
            combinedLog.delete()
        }
    }

    companion object {
        /**
         * 5 MiB, which is 5,242,880 bytes.
         */
        const val DEFAULT_FILE_SIZE_BYTES = 1024 * 1024 * 5 // 5mb
        private const val COMBINED_FILE_NAME = "combined.log"
        fun getIndexedFileName(
            fileName: String,
            index: Int,
        ): String {
            // ("app", 0) gives "app.log" and ("app", 3) gives "app3.log".
            return if (index == 0) "$fileName${LOG_EXTENSION}" else "$fileName${index}${LOG_EXTENSION}"
        }
    }
}
