/*
 * Converts SignalingMessageSetSDPAnswerRequest.Data.Params to and from a JSON object holding type
 * and sdp strings. Both fields are required and have no defaults, so fromJson keeps no mask and
 * calls the constructor directly.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [SignalingMessageSetSDPAnswerRequest.Data.Params].
 */
internal class SignalingMessageSetSDPAnswerRequest_Data_ParamsJsonAdapter(moshi: Moshi) :
    JsonAdapter<SignalingMessageSetSDPAnswerRequest.Data.Params>() {
  /**
   * Indexes 0 and 1 are the branch numbers in fromJson, so the key order must stay as listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "sdp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  override fun toString(): String =
      buildString(69) {
        append("GeneratedJsonAdapter(").append("SignalingMessageSetSDPAnswerRequest.Data.Params")
            .append(')')
      }

  override fun fromJson(reader: JsonReader): SignalingMessageSetSDPAnswerRequest.Data.Params {
    var type: String? = null
    var sdp: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws unexpectedNull at once. An absent key fails later, as
        // missingProperty, once endObject has run.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        1 -> sdp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdp", "sdp",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped, not rejected, so extra fields in the input do not cause an
          // error.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SignalingMessageSetSDPAnswerRequest.Data.Params(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        sdp = sdp ?: throw Util.missingProperty("sdp", "sdp", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: SignalingMessageSetSDPAnswerRequest.Data.Params?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("sdp")
    stringAdapter.toJson(writer, value_.sdp)
    writer.endObject()
  }
}
