/*
 * Declares the callbacks that an activity-attached listener gets when a system certificate is
 * received, changes fingerprint, or is migrated; the migration callback's system defaults to null.
 */
package com.dortedex.acs.interfaces

import android.app.Activity
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.remoteaccess.async.ActivityAttacher

abstract class CertificateListener<T : Activity?> : ActivityAttacher<T>() {
    abstract fun onCertificateReceived(certificate: SystemCertificate)
    abstract fun onFingerprintChanged(certificate: SystemCertificate)
    abstract fun onCertificateMigrated(certificate: SystemCertificate, system: SystemInfo? = null)
}
