/*
 * Gets a symmetric key held in the Android keystore under one alias, creating it there when it is
 * first needed and caching it in the instance. getSecretKey drives the flow: it looks up the
 * entry, and if none exists it has a keystore-backed KeyGenerator, built from the stored spec
 * builder, create one, then looks it up again. Each helper turns its expected checked exceptions
 * into a log line and null, so any such failure ends as a null key, while other exceptions
 * propagate.
 */
package com.dortedex.lib.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.dortedex.lib.log.AxisLog
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 *  This class acts as a facade for the [AndroidKeyStore] system.
 *
 *  Will internally handle getting the correct entries from the keystore as well as generating new keys if
 *  none exist for a specified keyStoreAlias.
 *
 *  The generated key is using AES by default with a keyLength of 256 as well as requiring a randomized encryption
 *  and usage of PKCS7Padding.
 */
class KeyStoreHelper (
    private val keyStoreAlias: String,
    private val type: String = DEFAULT_ALGORITHM,
    private val keySize: Int = DEFAULT_KEY_LENGTH) {

    companion object {
        private const val DEFAULT_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
        private const val DEFAULT_KEY_LENGTH = 256
        private const val ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore"
    }

    /**
     * There is one builder per instance, tied to the alias and to both encrypt and decrypt.
     * setupKeyGenerator sets the remaining options on it each time before building.
     */
    private val keyGenParameterBuilder = KeyGenParameterSpec.Builder(
            keyStoreAlias,
            KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
    )
    /**
     * getSecretKey fills this cache, which stays null until a key is found, so a failed lookup is
     * retried on the next call.
     */
    private var secretKey: SecretKey? = null

    fun getSecretKey(): SecretKey? {
        val cachedKey: SecretKey? = secretKey
        if (cachedKey != null) {
            return cachedKey
        }

        var secretKeyEntry: KeyStore.SecretKeyEntry? = getSecretKeyEntry()

        // No entry means there is no key under this alias yet. The second lookup reads back the
        // key the generator stored, and the result stays null if creation failed.
        if (secretKeyEntry == null) {
            createKey()
            secretKeyEntry = getSecretKeyEntry()
        }

        return secretKeyEntry?.secretKey.also { secretKey = it }
    }

    private fun getSecretKeyEntry(): KeyStore.SecretKeyEntry? {
        return try {
            // Each call gets and loads a fresh KeyStore, and a missing entry returns null. An
            // entry of another type makes the cast throw ClassCastException, which the catch
            // rethrows.
            return getKeyStore()
                    ?.getEntry(keyStoreAlias, null)
                    ?.let { it as KeyStore.SecretKeyEntry }
                    ?: return null
        } catch (e: Exception) {
            when (e) {
                is NoSuchAlgorithmException,
                is KeyStoreException,
                is UnrecoverableEntryException -> {
                    AxisLog.e("Failed to retrieve secret key entry from keyStore: ${e.message}")
                    null
                }
                else -> throw e
            }
        }
    }

    private fun createKey(): Boolean {
        val generator: KeyGenerator = setupKeyGenerator() ?: return false
        generator.generateKey()

        return true
    }

    private fun getKeyStore(): KeyStore? {
        return try {
            KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER).apply {
                load(null) // Required when using AndroidKeyStore
            }
        } catch (e: Exception) {
            when (e) {
                is IOException,
                is KeyStoreException,
                is NoSuchAlgorithmException,
                is CertificateException -> {
                    AxisLog.e("KeyStore could not be loaded: ${e.message}")
                    null
                }
                else -> throw e
            }
        }
    }

    private fun setupKeyGenerator(): KeyGenerator? {
        // The return null inside apply is a non-local return from this method, so an init failure
        // yields no generator.
        return getKeyGeneratorInstance()?.apply {
            // Requiring randomized encryption means a caller encrypting with this key cannot
            // supply its own IV, and the IV the cipher creates must be kept for decryption.
            val params = keyGenParameterBuilder
                    .setKeySize(keySize)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setRandomizedEncryptionRequired(true)
                    .build()
            try {
                init(params)
            } catch (e: InvalidAlgorithmParameterException) {
                AxisLog.e("Invalid algorithm parameter supplied: ${e.message}")
                return null
            }
        }
    }

    private fun getKeyGeneratorInstance(): KeyGenerator? {
        return try {
            KeyGenerator.getInstance(type, ANDROID_KEYSTORE_PROVIDER)
        } catch (e: Exception) {
            when (e) {
                is NoSuchAlgorithmException,
                is NoSuchProviderException -> {
                    AxisLog.e("Could not initialize Key: ${e.message}")
                    null
                }
                else -> throw e
            }
        }
    }
}
