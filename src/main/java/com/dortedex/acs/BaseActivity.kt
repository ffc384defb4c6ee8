/*
 * Base activity that saves a certificate left pending in a process-wide companion slot. Callers
 * first store the certificate with setSystemCertificate. saveFingerprintToDatabaseIfChanged then
 * compares its fingerprint with a SystemInfo. If they differ, it writes an updated entity and the
 * PEM file on an IO coroutine and logs an analytics event. The slot is cleared after every save
 * attempt.
 */
package com.dortedex.acs

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dortedex.acs.analytics.events.AnalyticsSystemCertificate
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.certificate.SystemPemFileHandler
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseActivity : AppCompatActivity() {

    private val systemDao: SystemInfoDao by lazy {
        AcsRoomDatabase.getInstance().systemInfoDao()
    }

    protected lateinit var topToolbar: Toolbar

    /**
     * Example: stored fingerprint A with pending B gives a copy holding B and the default-cert
     * flag, while pending A writes nothing; in both cases the slot ends as null.
     */
    protected open fun saveFingerprintToDatabaseIfChanged(system: SystemInfo) {
        AxisLog.d("Saving new fingerprint to database")
        systemCertificate?.let {
            if (it.fingerprint != system.fingerprint) {
                val updateSystem = SystemInfo.Builder().fromSystem(system).fingerprint(it.fingerprint)
                    .usesDefaultCert(it.checkIfDefaultCert()).build()
                // The coroutine captures it, so clearing the slot below does not affect the write,
                // and the analytics event fires without waiting for the write to finish.
                CoroutineScope(Dispatchers.IO).launch {
                    systemDao.insert(updateSystem.toSystemInfoEntity())
                    SystemPemFileHandler.saveCertPemToDisk(it)
                }
                AnalyticsSystemCertificate.logCertificateChanged()
            }
        }
        systemCertificate = null
    }

    companion object {
        var systemCertificate: SystemCertificate? = null
            /**
             * The renamed accessors keep the property's generated setter from clashing with
             * setSystemCertificate on the JVM.
             */
            @JvmName("pendingSystemCertificate") get
            @JvmName("pendingSystemCertificate") set

        /** The certificate that a fingerprint change left to be saved, if any. */
        @JvmStatic
        fun getCertificate(): SystemCertificate? = systemCertificate

        @JvmStatic
        fun setSystemCertificate(certificate: SystemCertificate?) {
            systemCertificate = certificate
        }

        @JvmStatic
        fun resetCertificate() {
            systemCertificate = null
        }
    }
}
