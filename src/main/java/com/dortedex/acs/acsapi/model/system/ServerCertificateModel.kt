/*
 * Holds the server certificate as PEM text, or null when that key is absent.
 */
package com.dortedex.acs.acsapi.model.system

import com.google.gson.annotations.SerializedName

data class ServerCertificateModel(
    @SerializedName("PemCertificate") val pemCertificate: String? = null,
)
