/*
 * Converts a server entry of an init-session message, a required list of URL strings plus an
 * optional username and password, between JSON and InitSessionMessage.Server using Moshi. fromJson
 * gathers the three keys in any order, skips unknown ones and builds the object only after the
 * whole JSON object is read. toJson writes all three keys in a fixed order.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class InitSessionMessage_ServerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InitSessionMessage.Server>() {
  /**
   * Positions match the when branches in fromJson: 0 is urls, 1 is username and 2 is password.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("urls", "username", "password")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "urls")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "username")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("InitSessionMessage.Server").append(')') }

  override fun fromJson(reader: JsonReader): InitSessionMessage.Server {
    var urls: List<String>? = null
    var username: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for urls is rejected at once, while an absent urls key is reported only
          // after endObject.
          urls = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("urls", "urls",
              reader)
        }
        // username and password have no defaults here, so a missing key and an explicit null both
        // leave null.
        1 -> username = nullableStringAdapter.fromJson(reader)
        2 -> password = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property is passed directly, so no defaults constructor or bit mask is needed.
    return InitSessionMessage.Server(
        urls = urls ?: throw Util.missingProperty("urls", "urls", reader),
        username = username,
        password = password
    )
  }

  override fun toJson(writer: JsonWriter, value_: InitSessionMessage.Server?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("urls")
    listOfStringAdapter.toJson(writer, value_.urls)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("password")
    nullableStringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }
}
