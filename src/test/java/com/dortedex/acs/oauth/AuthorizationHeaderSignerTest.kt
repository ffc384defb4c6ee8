/*
 * Checks that the OAuth header from AuthorizationHeaderSigner can be verified independently. Each
 * test parses the quoted pairs out of the Authorization header and rebuilds the signature base
 * string from the sorted parameters other than the signature. It then computes HMAC-SHA1 with the
 * percent-encoded consumer and token secrets joined by "&" and compares the result with the
 * header's decoded oauth_signature.
 */
package com.dortedex.acs.oauth

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URLDecoder
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The OAuth 1.0a header the app sends to the cloud web service: its signature is checked the way
 * a server checks it (RFC 5849, HMAC-SHA1 over the signature base string).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthorizationHeaderSignerTest {

    @Test
    fun headerCarriesAnHmacSha1SignatureAServerAccepts() {
        val url = "https://ws01.remote.example/1.0/Session/GetSalt"
        val header = AuthorizationHeaderSigner().createSignedRequestHeader(
            "post", url, "ckey", "c-secret", OAuthToken("tok", "t-secret")
        ).getValue("Authorization")

        assertTrue(header, header.startsWith("OAuth "))
        val params = Regex("(\\w+)=\"([^\"]*)\"").findAll(header).associate { it.groupValues[1] to it.groupValues[2] }
        assertEquals(setOf("oauth_consumer_key", "oauth_nonce", "oauth_signature", "oauth_signature_method",
            "oauth_timestamp", "oauth_token", "oauth_version"), params.keys)
        assertEquals("HMAC-SHA1", params["oauth_signature_method"])
        // The nonce must be exactly 32 lowercase hex characters.
        assertTrue(params.getValue("oauth_nonce").matches(Regex("[0-9a-f]{32}")))
        // The timestamp is in seconds and must lie within 60 seconds of the test's clock.
        assertTrue(Math.abs(params.getValue("oauth_timestamp").toLong() - System.currentTimeMillis() / 1000) < 60)

        val signed = (params - "oauth_signature").toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        // The method is passed as "post", but the base string needs "POST", so the signer must
        // uppercase it.
        val base = "POST&${encode(url)}&${encode(signed)}"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("c-secret&t-secret".toByteArray(), "HmacSHA1")) }
        val expected = Base64.getEncoder().encodeToString(mac.doFinal(base.toByteArray()))
        // The header carries the signature percent-encoded, so it is decoded before comparing.
        assertEquals(expected, URLDecoder.decode(params["oauth_signature"], "UTF-8"))
    }

    @Test
    fun secretsWithReservedCharactersArePercentEncodedInTheSigningKey() {
        val url = "https://ws01.remote.example/1.0/Session/GetSalt"
        val header = AuthorizationHeaderSigner().createSignedRequestHeader(
            "post", url, "ckey", "c+secret/1", OAuthToken("tok", "t=secret&2")
        ).getValue("Authorization")

        val params = Regex("(\\w+)=\"([^\"]*)\"").findAll(header).associate { it.groupValues[1] to it.groupValues[2] }
        val signed = (params - "oauth_signature").toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        // "c+secret/1" becomes "c%2Bsecret%2F1" and "t=secret&2" becomes "t%3Dsecret%262"; an
        // unencoded "&" would add a false separator to the key.
        val key = "c%2Bsecret%2F1&t%3Dsecret%262"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
        val expected = Base64.getEncoder().encodeToString(mac.doFinal("POST&${encode(url)}&${encode(signed)}".toByteArray()))
        assertEquals(expected, URLDecoder.decode(params["oauth_signature"], "UTF-8"))
    }

    /**
     * URLEncoder does form encoding, so "+" becomes %20, "*" becomes %2A and "~" is restored,
     * matching OAuth's percent-encoding.
     */
    private fun encode(text: String) =
        java.net.URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
}
