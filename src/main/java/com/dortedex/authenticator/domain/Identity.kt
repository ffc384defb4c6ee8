/*
 * Reads an Identity from the payload segment of an ID token by decoding Base64URL and then JSON;
 * any failure is returned as an AuthResult.Error instead of being thrown.
 */
package com.dortedex.authenticator.domain

import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.lib.log.AxisLog
import java.text.ParseException
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.text.Charsets
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class Identity(
    val sub: String? = null,
    val email: String? = null,
    val given_name: String? = null,
    val family_name: String? = null,
) {
    companion object {
        @OptIn(ExperimentalEncodingApi::class)
        fun from(idToken: String): AuthResult<Exception, Identity> = try {
            val jwtParts = idToken.split(".")
            // A token such as "abc" splits into a single part, so it has no payload segment to
            // read.
            if (jwtParts.size < 2) {
                AuthResult.Error(ParseException("Not matching id token format", 0))
            } else {
                // Padding is optional, so payloads with or without trailing "=" both decode.
                val base64Payload =
                    Base64.UrlSafe.withPadding(Base64.PaddingOption.PRESENT_OPTIONAL)
                        .decode(jwtParts[1]).toString(Charsets.UTF_8)

                val identity = Json {
                    // Claims in the payload other than the four fields are skipped instead of
                    // failing the decode.
                    ignoreUnknownKeys = true
                }.decodeFromString<Identity>(base64Payload)

                AuthResult.Success(identity)
            }
        } catch (e: Exception) {
            // Invalid Base64 or malformed JSON ends up here and is logged before being returned as
            // an error.
            AxisLog.e("Failed to decode idToken; $e")
            AuthResult.Error(e)
        }
    }
}
