package com.dortedex.acsproproxy

import android.net.Uri
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.security.ByteUtils
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.HashMap
import kotlin.text.Regex

object ProxyQueryModifier {

    /**
     * Random salt made once per process, so the secret for a given target id changes after every
     * restart but stays the same within one run.
     */
    private val salt = ByteArray(20).also { SecureRandom().nextBytes(it) }

    fun tryModifyUrl(
        url: String,
        organizationId: String,
        targetId: String,
    ): Uri {
        AxisLog.v("Proxy URL before: ${removeCredentials(url)}")
        var uri = Uri.parse(url)
        // Any other URL is returned only parsed, with no parameters added.
        if ("127.0.0.1" == uri.host && WebRtcProxy.port == uri.port) {
            // The secret is appended first, so it is always followed by an '&' and the org id,
            // which removeCredentials needs to match it.
            uri = uri.buildUpon()
                .appendQueryParameter(
                    ProxyQueryParameters.PARAM_SECRET_KEY,
                    generateSecretKey(targetId)
                )
                .appendQueryParameter(ProxyQueryParameters.PARAM_ORGANIZATION_ID_KEY, organizationId)
                .appendQueryParameter(ProxyQueryParameters.PARAM_TARGET_ID_KEY, targetId)
                .build()
        }
        AxisLog.v("Proxy URL after: ${removeCredentials(uri.toString())}")
        return uri
    }

    fun generateProxyHeaderMap(
        url: String,
        organizationId: String,
        targetId: String,
    ): Map<String, String>? {
        val uri = Uri.parse(url)
        // A null result tells the caller not to add any proxy headers.
        if ("127.0.0.1" != uri.host || WebRtcProxy.port != uri.port) return null

        return HashMap<String, String>().apply {
            put(ProxyQueryParameters.PARAM_SECRET_KEY, generateSecretKey(targetId))
            put(ProxyQueryParameters.PARAM_ORGANIZATION_ID_KEY, organizationId)
            put(ProxyQueryParameters.PARAM_TARGET_ID_KEY, targetId)
        }
    }

    fun generateSecretKey(value: String): String {
        return hash(value) ?: ""
    }

    fun removeCredentials(url: String): String {
        return url
            .replace(Regex("//.*?:.*?@"), "//<redacted>:<redacted>@")
            .replace(Regex("X_AXIS_PROXY_SECRET=.*?&"), "<redacted>=<redacted>&")
    }

    private fun hash(value: String): String? {
        return try {
            val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
            val bytes = ByteArrayOutputStream()
            // Hashes the value's UTF-8 bytes followed by the 20 salt bytes, and hex-encodes the
            // result into 64 characters. Any failure is logged and gives null, which
            // generateSecretKey turns into an empty string.
            bytes.write(value.toByteArray())
            bytes.write(salt)
            digest.update(bytes.toByteArray())
            ByteUtils.toHex(digest.digest())
        } catch (ex: Exception) {
            AxisLog.exception(ex)
            null
        }
    }
}
