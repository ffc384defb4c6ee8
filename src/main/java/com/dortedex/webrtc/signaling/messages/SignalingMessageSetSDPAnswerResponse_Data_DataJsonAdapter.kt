/*
 * Converts SignalingMessageSetSDPAnswerResponse.Data.Data to and from JSON with Moshi. The class has no properties: reading skips every name
 * of the object, and writing gives an empty object; a null value throws.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SignalingMessageSetSDPAnswerResponse_Data_DataJsonAdapter(
  @Suppress("UNUSED_PARAMETER") moshi: Moshi
) : JsonAdapter<SignalingMessageSetSDPAnswerResponse.Data.Data>() {

  override fun toString(): String = "GeneratedJsonAdapter(SignalingMessageSetSDPAnswerResponse.Data.Data)"

  override fun fromJson(reader: JsonReader): SignalingMessageSetSDPAnswerResponse.Data.Data {
    reader.beginObject()
    while (reader.hasNext()) {
      // No known names: skip each one.
      reader.skipName()
      reader.skipValue()
    }
    reader.endObject()
    return SignalingMessageSetSDPAnswerResponse.Data.Data()
  }

  override fun toJson(writer: JsonWriter, value_: SignalingMessageSetSDPAnswerResponse.Data.Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
