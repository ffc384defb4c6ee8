/*
 * Parses a subscription response JSON into read-only fields at construction. Only a null response
 * throws. Each key that is missing or of the wrong type falls back to "", 0 or false and is
 * logged, at error level for keys marked mandatory and at debug level for the rest. Because of
 * this, a partial response still yields a usable object.
 */
package com.dortedex.acs.remote.details

import com.dortedex.lib.log.AxisLog
import org.json.JSONException
import org.json.JSONObject

class RemoteAccessSubscriptionInfo(response: JSONObject?) {
    val subscription: String
    val baseDataUsed: Long
    val maxBaseData: Long
    val overageDataUsed: Long
    val maxOverageData: Long
    val isRelayTrafficAllowed: Boolean
    val warningLimit: Long

    init {
        if (response == null) {
            // The model builds this object inside its try, so a null body is reported to listeners
            // as a failed fetch.
            throw JSONException("Empty Acs remote subscription response.")
        }
        // Mandatory only raises the log level here. A response without subscription still
        // succeeds, and the view model then shows an empty service level.
        subscription = getString(response, RESPONSE_SUBSCRIPTION, true)
        baseDataUsed = getLong(response, RESPONSE_RELAY_BYTES, true)
        maxBaseData = getLong(response, RESPONSE_TOTAL_RELAY_BYTES, true)
        // The overage counts and warningLimit are optional: a response without overageLimit gives
        // maxOverageData 0 with only a debug log.
        overageDataUsed = getLong(response, RESPONSE_RELAY_BYTES_OVERAGE, false)
        maxOverageData = getLong(response, RESPONSE_OVERAGE_LIMIT, false)
        isRelayTrafficAllowed = getBoolean(response, RESPONSE_ALLOW_RELAY_TRAFFIC, true)
        warningLimit = getLong(response, RESPONSE_WARNING_LIMIT, false)
    }

    private fun getString(response: JSONObject, key: String, isMandatory: Boolean): String {
        return try {
            response.getString(key)
        } catch (e: JSONException) {
            logError(key, isMandatory)
            ""
        }
    }

    private fun getLong(response: JSONObject, key: String, isMandatory: Boolean): Long {
        return try {
            // org.json throws JSONException both when the key is absent and when its value cannot
            // be converted to a long.
            response.getLong(key)
        } catch (e: JSONException) {
            logError(key, isMandatory)
            0
        }
    }

    private fun getBoolean(response: JSONObject, key: String, isMandatory: Boolean): Boolean {
        return try {
            response.getBoolean(key)
        } catch (e: JSONException) {
            logError(key, isMandatory)
            false
        }
    }

    private fun logError(key: String, isMandatory: Boolean) {
        if (isMandatory) {
            AxisLog.e(getLogText(key))
        } else {
            AxisLog.d(getLogText(key))
        }
    }

    private fun getLogText(key: String): String {
        return "Could not parse $key from json"
    }

    companion object {
        private const val RESPONSE_SUBSCRIPTION = "subscription"
        private const val RESPONSE_RELAY_BYTES = "relayBytes"
        private const val RESPONSE_TOTAL_RELAY_BYTES = "totalRelayBytes"
        private const val RESPONSE_RELAY_BYTES_OVERAGE = "relayBytesOverage"
        private const val RESPONSE_OVERAGE_LIMIT = "overageLimit"
        private const val RESPONSE_ALLOW_RELAY_TRAFFIC = "allowRelayTraffic"
        private const val RESPONSE_WARNING_LIMIT = "warningLimit"
    }
}
