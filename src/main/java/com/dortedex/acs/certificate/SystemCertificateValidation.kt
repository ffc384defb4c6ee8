/*
 * Pairs a system's information with the certificate it presented.
 */
package com.dortedex.acs.certificate

import com.dortedex.acs.data.SystemInfo

data class SystemCertificateValidation(
    val system: SystemInfo,
    val systemCertificate: SystemCertificate
)
