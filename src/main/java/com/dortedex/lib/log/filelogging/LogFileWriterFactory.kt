/*
 * Caches LogFileWriter instances by directory and file name, so callers asking for the same log
 * file share one writer and its mutex. A single factory is reached through getInstance.
 */
package com.dortedex.lib.log.filelogging

/**
 * Factory that hands out one shared LogFileWriter per directory and file name.
 */
class LogFileWriterFactory private constructor() {

    private val writers = hashMapOf<WriterKey, LogFileWriter>()

    /**
     * As a data class it compares both fields in equals and hashCode, so it works as a map key.
     */
    private data class WriterKey(
        val directoryPath: String,
        val fileName: String
    )

    companion object {
        private var instance: LogFileWriterFactory? = null
        @Synchronized
        fun getInstance(): LogFileWriterFactory {
            // The first call creates and stores the factory, and later calls return that stored
            // one.
            return instance ?: LogFileWriterFactory()
                .also { instance = it }
        }
    }

    /**
     * Returns the LogFileWriter for the given directory and file name, creating it if there is none yet.
     * @param directoryPath Path to the directory in which this log file should reside.
     * @param fileName File name to use (without extension).
     * @param fileSizeBytes Size limit of log file; when this limit is exceeded new log entries will go into a new,
     * empty log file. Default value is 5*1024*1024.
     * @param numberOfArchivedFiles Number of old archived log files to keep around on the file system. Default value is 5.
     */
    @Synchronized
    fun create(
        directoryPath: String,
        fileName: String,
        fileSizeBytes: Int = LogFileArchiver.DEFAULT_FILE_SIZE_BYTES,
        numberOfArchivedFiles: Int = 5
    ): LogFileWriter {
        val key = WriterKey(directoryPath = directoryPath, fileName = fileName)
        val existingWriter = writers[key]

        // Size limit and archive count apply only when the writer is first created; later calls
        // with other values get the existing writer unchanged.
        return existingWriter ?: run {
            val writer = LogFileWriter.create(directoryPath, fileName, fileSizeBytes, numberOfArchivedFiles)
            writers[key] = writer
            writer
        }
    }
}
