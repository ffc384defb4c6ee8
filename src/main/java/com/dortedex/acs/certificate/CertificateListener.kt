/*
 * Abstract callbacks tied to an Activity through ActivityAttacher, which AcsTrustManager passes to
 * CertificateValidator; subclasses handle certificates that are received, migrated or changed.
 */
package com.dortedex.acs.certificate

import android.app.Activity

import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.remoteaccess.async.ActivityAttacher

abstract class CertificateListener<T : Activity> : ActivityAttacher<T>() {
    abstract fun onCertificateReceived(systemCertificate: SystemCertificate)

    abstract fun onCertificateMigrated(systemCertificate: SystemCertificate, system: SystemInfo? = null)
    abstract fun onFingerprintChanged(newSystemCertificate: SystemCertificate)
}
