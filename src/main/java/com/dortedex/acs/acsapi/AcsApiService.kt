/*
 * Supplies an AcsApi client for a system and fingerprint, taking an optional certificate listener,
 * and returns the certificate held for a system, or null.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.data.SystemInfo

interface AcsApiService {
    fun getService(
        system: SystemInfo,
        fingerprint: String,
        certificateListener: CertificateListener<*>?
    ): AcsApi
    fun getAcsApiEntityCertificate(system: SystemInfo): SystemCertificate?
}
