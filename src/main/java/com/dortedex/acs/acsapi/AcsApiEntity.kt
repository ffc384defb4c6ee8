/*
 * Bundles a system, a fingerprint and an AcsApi client with mutable state for a certificate
 * received from the server and whether it has been synced.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.data.SystemInfo

data class AcsApiEntity(
    val system: SystemInfo,
    val fingerprint: String,
    val acsApi: AcsApi,
    var systemCertificateFromServer: SystemCertificate? = null,
    var hasSyncedCert: Boolean = false
)
