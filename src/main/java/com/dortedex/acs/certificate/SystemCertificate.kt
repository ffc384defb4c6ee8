/*
 * Holds a certificate's fingerprint together with optional PEM text and issuer name.
 */
package com.dortedex.acs.certificate

class SystemCertificate @JvmOverloads constructor(
    val fingerprint: String,
    val pemData: String? = null,
    val issuerDN: String? = null,
) {
    companion object {
        const val DEFAULT_CERT_DOMAIN = "axis.remoting"
    }

    /**
     * A missing issuer counts as the default certificate.
     */
    fun checkIfDefaultCert() = issuerDN?.contains(DEFAULT_CERT_DOMAIN) ?: true

}
