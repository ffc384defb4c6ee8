/*
 * Tests CryptoPrefsHelper through Store, a subclass that opens the protected prefs and encrypted
 * get and put on a preferences file named "store". With an AES-256 key, values are written with a
 * "PK:" prefix. With a null key they are written with "PT:" and still read back. Reads that cannot
 * be decrypted, or that find no entry, return "".
 */
package com.dortedex.lib.security.crypto

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CryptoPrefsHelperTest {

    /**
     * put lets putEncrypted add the value to a fresh editor, then applies it. raw and putRaw read
     * and write the stored text without going through the helper.
     */
    private class Store(context: Context, key: SecretKey?) : CryptoPrefsHelper(context, "store", key) {
        fun put(key: String, value: String) = prefs.edit().also { putEncrypted(it, key, value) }.apply()
        fun get(key: String): String = getEncrypted(key)
        fun raw(key: String): String? = prefs.getString(key, null)
        fun putRaw(key: String, value: String) = prefs.edit().putString(key, value).apply()
    }

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesAreEncryptedWithTheKeyAndDecryptedOnRead() {
        val store = Store(context, KeyGenerator.getInstance("AES").apply { init(256) }.generateKey())
        store.put("password42", "s3cret")
        val stored = store.raw("password42")!!
        assertTrue(stored, stored.startsWith("PK:") && !stored.contains("s3cret"))
        assertEquals("s3cret", store.get("password42"))
        // Each write draws a new IV, so equal values are stored differently.
        store.put("password43", "s3cret")
        assertFalse(stored == store.raw("password43"))

        // Data written with another key, or damaged, reads as empty.
        val otherKey = Store(context, KeyGenerator.getInstance("AES").apply { init(256) }.generateKey())
        assertEquals("", otherKey.get("password42"))
        // The PK: prefix marks this as encrypted even though putEncrypted never wrote it, so get
        // returns "".
        store.putRaw("password44", "PK:bm90IGVuY3J5cHRlZA==")
        assertEquals("", store.get("password44"))
    }

    @Test
    fun withoutAKeyValuesAreStoredAsPlainTextAndStillRead() {
        val store = Store(context, null)
        store.put("username1", "admin")
        assertTrue(store.raw("username1")!!.startsWith("PT:"))
        assertEquals("admin", store.get("username1"))
        // A key that was never written also reads as "".
        assertEquals("", store.get("missing"))
    }
}
