/*
 * Adds routing parameters to a proxy URL: a secret, the server address, port, fingerprint and id.
 * The secret is a salted SHA-256 hex digest of the server address. The 32-byte salt is drawn from
 * SecureRandom once, when the object is first used, so within one process the same address always
 * gives the same secret. Logged URLs go through sanitizeUrlForLogging, which masks embedded
 * credentials and the secret value.
 */
package com.dortedex.localacsproproxy

import android.net.Uri
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.security.ByteUtils
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.text.Charsets

object LocalHttpsProxyQueryModifier {
    private const val SALT_SIZE_BYTES = 32

    /**
     * Volatile makes the field's value visible across threads; getSalt returns this same array
     * instance.
     */
    @Volatile
    private var salt: ByteArray = generateSecureSalt()

    internal fun getSalt(): ByteArray {
        return salt
    }

    /**
     * appendQueryParameter adds entries without replacing existing ones, so a URL that already has
     * one of these keys ends up with both values.
     */
    fun modifyUrl(
        url: String,
        serverAddress: String,
        serverPort: Long,
        serverFingerprint: String,
        id: Long,
    ): Uri {
        AxisLog.v("Proxy URL before: ${sanitizeUrlForLogging(url)}")

        val originalUri = Uri.parse(url)
        val builder = originalUri.buildUpon()

        builder.appendQueryParameter(
            ProxyQueryParam.Secret.key,
            generateSecretKey(serverAddress)
        )
        builder.appendQueryParameter(ProxyQueryParam.Address.key, serverAddress)
        builder.appendQueryParameter(ProxyQueryParam.Port.key, serverPort.toString())
        builder.appendQueryParameter(ProxyQueryParam.Fingerprint.key, serverFingerprint)
        builder.appendQueryParameter(ProxyQueryParam.Id.key, id.toString())

        val modifiedUri = builder.build()
        AxisLog.v("Proxy URL after: ${sanitizeUrlForLogging(modifiedUri.toString())}")

        return modifiedUri
    }

    fun generateSecretKey(value: String): String {
        return hashWithSalt(value)
    }

    /**
     * Hashes the UTF-8 bytes of value followed by the salt bytes; any failure is rethrown as an
     * unchecked RuntimeException.
     */
    private fun hashWithSalt(value: String): String {
        try {
            val digest = MessageDigest.getInstance("SHA-256")

            val output = ByteArrayOutputStream()
            output.write(value.toByteArray(Charsets.UTF_8))
            output.write(salt)

            digest.update(output.toByteArray())
            val hashBytes = digest.digest()

            return ByteUtils.toHex(hashBytes)
        } catch (e: Exception) {
            AxisLog.exception(e)
            throw RuntimeException("Failed to generate secret key", e)
        }
    }

    fun sanitizeUrlForLogging(url: String): String {
        val uriRegex = """//.*?:.*?@""".toRegex()
        val sanitizedUrl = url.replace(uriRegex, "//<redacted>:<redacted>@")

        // Captures "key=" and replaces the value up to the next "&", so "<key>=abc&x=1" becomes
        // "<key>=<redacted>&x=1".
        val paramRegex = """(${ProxyQueryParam.Secret.key}=)[^&]*""".toRegex()
        return sanitizedUrl.replace(paramRegex, "\$1<redacted>")
    }

    private fun generateSecureSalt(): ByteArray {
        val bytes = ByteArray(SALT_SIZE_BYTES)
        SecureRandom().nextBytes(bytes)
        return bytes
    }
}
