/*
 * Stores certificate PEM text on disk, one file per fingerprint in a subdirectory of the app's
 * files directory. saveCertPemToDisk remembers the last fingerprint it wrote or found, so repeated
 * calls with the same certificate return early. getPathToPem must build the same path the writer
 * uses.
 */
package com.dortedex.acs.certificate

import com.dortedex.acs.analytics.events.AnalyticsSystemCertificate
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.ContextProvider

import java.io.File
import java.io.IOException
import java.io.PrintStream

object SystemPemFileHandler {
    /**
     * Set only once the file is known to exist, so a failed write is retried on the next call.
     */
    private var lastCheckedFingerprint: String? = null

    private const val PEM_DIR = "pem_dir"
    private const val PEM_EXTENSION = ".pem"

    fun saveCertPemToDisk(systemCertificate: SystemCertificate?) {
        systemCertificate ?: return

        // don't waste system resources by checking if same sys fingerprint
        if (lastCheckedFingerprint == systemCertificate.fingerprint) {
            return
        }

        systemCertificate.pemData ?: run {
            AxisLog.d("Failed to save pem to disk, since pem data is null")
            return
        }

        val appDir = ContextProvider.context.filesDir.absolutePath

        val fileDir = File(appDir, PEM_DIR)
        if (!fileDir.exists()) {
            if (!fileDir.mkdir()) {
                AxisLog.d("Failed to create pem directory")
                return
            }
        }

        val certFile = File(fileDir.absolutePath, "${systemCertificate.fingerprint}$PEM_EXTENSION")
        if (certFile.exists()) {
            lastCheckedFingerprint = systemCertificate.fingerprint
            return
        }

        try {
            // createNewFile returns false if the file appeared after the existence check. In that
            // case nothing is written and the cached fingerprint stays unchanged.
            if (certFile.createNewFile()) {
                PrintStream(certFile.outputStream()).use { stream ->
                    stream.print(systemCertificate.pemData)
                    if (stream.checkError()) {
                        throw IOException("Failed to write cert pem")
                    }
                }
                lastCheckedFingerprint = systemCertificate.fingerprint

                // Logged only when a new file is written, not when one already exists.
                AnalyticsSystemCertificate.logCertificateType(systemCertificate.issuerDN)
                AxisLog.d("Successfully wrote cert pem to file")
            } else {
                AxisLog.d("Failed to create cert pem for system")
            }
        } catch (e: IOException) {
            // Removes a partly written file so a later call does not treat it as already saved.
            certFile.delete()
            AxisLog.exceptionWithStackTrace(e)
        }
    }

    fun getPathToPem(fingerprint: String): String {
        return "${ContextProvider.context.filesDir.absolutePath}/$PEM_DIR/$fingerprint$PEM_EXTENSION"
    }
}
