package com.dortedex.acs.interfaces

import com.dortedex.acs.certificate.SystemCertificate

/**
 * Notified when a system certificate changes. The certificate may be null.
 */
interface SystemSyncListener {
    /**
     * System certificate has been updated
     *
     * @param systemCertificate Changed system certificate
     */
    fun onSystemCertSync(systemCertificate: SystemCertificate?)
}
