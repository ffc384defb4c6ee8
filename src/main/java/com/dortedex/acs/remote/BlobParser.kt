/*
 * Turns a server response into a Blob. The response's Blob field holds a JSON document as a
 * string, and that string is parsed a second time to read the client certificate and each server
 * entry. The Date field is read as a number. A missing required field or malformed JSON surfaces
 * as AccWsServerResponseException. An empty blob string, or the text null, yields a Blob that
 * carries only the date.
 */
package com.dortedex.acs.remote

import android.text.TextUtils
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.remoteaccess.accws.AccWsServerResponseException
import org.json.JSONException
import org.json.JSONObject

class BlobParser {
    companion object {
        private const val RESPONSE_BLOB = "Blob"
        private const val RESPONSE_DATE = "Date"
        private const val RESPONSE_BLOB_VALUE_MISSING = "null"
        private const val RESPONSE_BLOB_CLIENT_CERTIFICATE = "ClientCertificate"
        private const val RESPONSE_BLOB_SERVER_INFOS = "ServerInfos"
        private const val RESPONSE_BLOB_SERVER_INFOS_ID = "Id"
        private const val RESPONSE_BLOB_SERVER_INFOS_SERVER_ID = "ServerId"
        private const val RESPONSE_BLOB_SERVER_INFOS_FRIENDLY_NAME = "FriendlyName"
        private const val RESPONSE_BLOB_SERVER_INFOS_CERTIFICATE_FINGERPRINT =
            "CertificateFingerprint"

        const val PASSWORD = "<password>"

        fun parseResponse(blobJson: JSONObject?): Blob {
            if (blobJson == null) {
                throw AccWsServerResponseException("Empty blob response.")
            }

            val blob = try {
                blobJson.getString(RESPONSE_BLOB)
            } catch (e: JSONException) {
                throw AccWsServerResponseException("Failed to parse blob data.")
            }

            // isNull is true both for an absent Date key and for an explicit JSON null, so either
            // case gives a null date.
            val date = if (blobJson.isNull(RESPONSE_DATE)) {
                null
            } else {
                // The value must be numeric; a string date fails the Number cast with a
                // ClassCastException, while a number such as 42.0 is truncated to 42.
                getJsonLongIgnoreCase(blobJson, RESPONSE_DATE)
            }

            // A JSON null Blob value reads back from getString as the text null, so this check
            // treats it the same as an empty string: there is nothing to parse, but the date is
            // still returned.
            if (TextUtils.isEmpty(blob) || RESPONSE_BLOB_VALUE_MISSING == blob) {
                return Blob(date = date)
            }
            val blobRemoteAccessServers = mutableListOf<RemoteSystemInfo>()
            val clientCertificate: String
            try {
                val blobJsonObject = JSONObject(blob)
                clientCertificate = blobJsonObject.getString(RESPONSE_BLOB_CLIENT_CERTIFICATE)

                val serverInfos = blobJsonObject.getJSONArray(RESPONSE_BLOB_SERVER_INFOS)
                for (i in 0 until serverInfos.length()) {
                    val jsonInfos = serverInfos.getJSONObject(i)
                    val remoteSystemId = jsonInfos.getString(RESPONSE_BLOB_SERVER_INFOS_ID)
                    // An entry with an empty Id discards the whole blob. The error is logged and
                    // an empty Blob is returned, losing the certificate, any systems already read
                    // and the date.
                    if (remoteSystemId.isEmpty()) {
                        DataAnalyticsManager.getInstance()
                            .logNonFatalError(Exception("Blob contained system with empty remoteSystemId"))
                        return Blob()
                    }
                    val remoteAccessServerId =
                        jsonInfos.getString(RESPONSE_BLOB_SERVER_INFOS_SERVER_ID)
                    val serverInfosFriendlyName =
                        jsonInfos.getString(RESPONSE_BLOB_SERVER_INFOS_FRIENDLY_NAME)
                    val fingerPrint = getFormattedFingerprint(jsonInfos)
                    blobRemoteAccessServers.add(
                        RemoteSystemInfo(
                            serverInfosFriendlyName,
                            remoteAccessServerId,
                            remoteSystemId,
                            fingerPrint
                        )
                    )
                }
            } catch (e: JSONException) {
                // A missing or mistyped field in the inner document, or a blob string that is not
                // valid JSON, is rethrown wrapped in the server response exception.
                throw AccWsServerResponseException(e)
            }

            return Blob(clientCertificate, blobRemoteAccessServers, date)
        }

        private fun getFormattedFingerprint(serverInfo: JSONObject): String {
            val fingerprint = serverInfo.getString(RESPONSE_BLOB_SERVER_INFOS_CERTIFICATE_FINGERPRINT)
            // Strips colons and uppercases, so ab:cd:ef becomes ABCDEF and fingerprints compare
            // the same whatever their separators or case.
            return fingerprint.replace(":".toRegex(), "").uppercase()
        }

        private fun getJsonLongIgnoreCase(jsonObject: JSONObject, searchKey: String): Long {
            return getJsonNumberIgnoreCase(jsonObject, searchKey).toLong()
        }

        private fun getJsonNumberIgnoreCase(jsonObject: JSONObject, searchKey: String): Number {
            return getJsonValueIgnoreCase(jsonObject, searchKey) as Number
        }

        /**
         * Tries an exact key match first. Otherwise it scans the keys and returns the first one
         * equal to searchKey ignoring case, so date or DATE would match Date. If no key matches,
         * it throws AccWsServerResponseException.
         */
        private fun getJsonValueIgnoreCase(jsonObject: JSONObject, searchKey: String): Any? {
            if (jsonObject.has(searchKey)) {
                return try {
                    jsonObject.get(searchKey)
                } catch (e: JSONException) {
                    throw RuntimeException("Failed to find key: " + searchKey + " in object: " + jsonObject)
                }
            }
            val iter = jsonObject.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                if (key.equals(searchKey, ignoreCase = true)) {
                    return try {
                        jsonObject.get(key)
                    } catch (e: JSONException) {
                        throw RuntimeException("Failed to find key: " + searchKey + " in object: " + jsonObject)
                    }
                }
            }
            throw AccWsServerResponseException("Failed to find key: " + searchKey + " in object: " + jsonObject)
        }
    }
}
