/*
 * Converts SignalingMessageAddIceCandidateResponse.Data.Payload to and from JSON with Moshi. The class has no properties: reading skips every name
 * of the object, and writing gives an empty object; a null value throws.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SignalingMessageAddIceCandidateResponse_Data_PayloadJsonAdapter(
  @Suppress("UNUSED_PARAMETER") moshi: Moshi
) : JsonAdapter<SignalingMessageAddIceCandidateResponse.Data.Payload>() {

  override fun toString(): String = "GeneratedJsonAdapter(SignalingMessageAddIceCandidateResponse.Data.Payload)"

  override fun fromJson(reader: JsonReader): SignalingMessageAddIceCandidateResponse.Data.Payload {
    reader.beginObject()
    while (reader.hasNext()) {
      // No known names: skip each one.
      reader.skipName()
      reader.skipValue()
    }
    reader.endObject()
    return SignalingMessageAddIceCandidateResponse.Data.Payload()
  }

  override fun toJson(writer: JsonWriter, value_: SignalingMessageAddIceCandidateResponse.Data.Payload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
