/*
 * Registers a JCA provider under the name "AndroidKeyStore" that offers a KeyStore and an AES
 * KeyGenerator. Both share one synchronized map from alias to SecretKey. A key generated with a
 * KeyGenParameterSpec is stored under that spec's alias, and the store then returns it by alias.
 * Nothing is written anywhere, so keys last only as long as the JVM.
 */
package com.dortedex.authenticator

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Test helper standing in for the device's "AndroidKeyStore", which the JVM under Robolectric
 * lacks: AES keys made through it are kept in memory under their alias.
 */
object FakeAndroidKeyStore {
    /**
     * synchronizedMap guards single calls; engineAliases copies the key set before enumerating it.
     */
    private val keys = Collections.synchronizedMap(HashMap<String, SecretKey>())

    fun install() {
        // The provider list is the JVM's; a provider from another Robolectric sandbox would cast
        // this sandbox's key specs wrongly, so it is replaced.
        if (Security.getProvider(NAME)?.javaClass == FakeProvider::class.java) return
        Security.removeProvider(NAME)
        Security.addProvider(FakeProvider())
    }

    private const val NAME = "AndroidKeyStore"

    /**
     * The JCA creates the registered classes by reflection from these class names. That is why
     * Store and AesGenerator are public classes with no-argument constructors.
     */
    class FakeProvider : Provider(NAME, "1.0", "in-memory stand-in for the device key store") {
        init {
            put("KeyStore.$NAME", Store::class.java.name)
            put("KeyGenerator.AES", AesGenerator::class.java.name)
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * No creation time is kept, so any present alias reports the current time.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(random: SecureRandom?) = Unit
        /**
         * Only a KeyGenParameterSpec is accepted; any other spec, or null, makes the cast throw.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit

        override fun engineGenerateKey(): SecretKey {
            // Delegates to the JVM's own AES generator. A missing or non-positive key size gives
            // 256 bits: keySize -1 gives 256, and 128 gives 128.
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(spec?.keySize?.takeIf { it > 0 } ?: 256) }
                .generateKey()
            // A key made without a spec (init by random or by key size) is returned but stored
            // under no alias.
            spec?.let { keys[it.keystoreAlias] = key }
            return key
        }
    }
}
