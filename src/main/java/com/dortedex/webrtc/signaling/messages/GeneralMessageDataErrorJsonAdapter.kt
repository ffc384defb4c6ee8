/*
 * Converts GeneralMessageDataError to and from JSON with Moshi. Both fields are required strings
 * that are matched by index in options, and unknown keys are skipped. A null or missing field
 * throws. Because neither field has a default, the constructor is called directly, with no mask or
 * reflection.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeneralMessageDataErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeneralMessageDataError>() {

  private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("GeneralMessageDataError").append(')')
  }

  override fun fromJson(reader: JsonReader): GeneralMessageDataError {
    reader.beginObject()
    var code: String? = null
    var message: String? = null
    while (reader.hasNext()) {
      // selectName yields 0 for code, 1 for message and -1 for any other name.
      when (reader.selectName(options)) {
        0 -> code = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("code", "code", reader)
        1 -> message = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("message", "message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing fields are checked only after endObject, and a key given twice keeps its last value.
    return GeneralMessageDataError(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  /**
   * Writes code and then message, and a null value throws instead of producing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: GeneralMessageDataError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
