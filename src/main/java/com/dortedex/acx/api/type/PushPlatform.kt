/*
 * Lists the push platforms as raw strings, with an UNKNOWN__ fallback so unrecognised strings
 * still decode.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.EnumType

enum class PushPlatform(
  val rawValue: String,
) {
  APNS_IOS("APNS_IOS"),
  APNS_IOS_BETA("APNS_IOS_BETA"),
  APNS_IOS_SANDBOX("APNS_IOS_SANDBOX"),
  APNS_VOIP("APNS_VOIP"),
  APNS_VOIP_BETA("APNS_VOIP_BETA"),
  APNS_VOIP_SANDBOX("APNS_VOIP_SANDBOX"),
  FCM("FCM"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    /**
     * UNKNOWN__ is left out of the schema's value list.
     */
    val type: EnumType = EnumType("PushPlatform", listOf("APNS_IOS", "APNS_IOS_BETA",
        "APNS_IOS_SANDBOX", "APNS_VOIP", "APNS_VOIP_BETA", "APNS_VOIP_SANDBOX", "FCM"))

    /**
     * Exact, case-sensitive match: "FCM" gives FCM, but "fcm" gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): PushPlatform = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__

    /**
     * values() minus UNKNOWN__, in declaration order.
     */
    fun knownValues(): Array<PushPlatform> = arrayOf(
      APNS_IOS,
      APNS_IOS_BETA,
      APNS_IOS_SANDBOX,
      APNS_VOIP,
      APNS_VOIP_BETA,
      APNS_VOIP_SANDBOX,
      FCM,
    )
  }
}
