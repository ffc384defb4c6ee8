/*
 * Converts InitSessionMessage.Data.Params.AudioReceive to and from JSON with Moshi. The class has no properties: reading skips every name
 * of the object, and writing gives an empty object; a null value throws.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InitSessionMessage_Data_Params_AudioReceiveJsonAdapter(
  @Suppress("UNUSED_PARAMETER") moshi: Moshi
) : JsonAdapter<InitSessionMessage.Data.Params.AudioReceive>() {

  override fun toString(): String = "GeneratedJsonAdapter(InitSessionMessage.Data.Params.AudioReceive)"

  override fun fromJson(reader: JsonReader): InitSessionMessage.Data.Params.AudioReceive {
    reader.beginObject()
    while (reader.hasNext()) {
      // No known names: skip each one.
      reader.skipName()
      reader.skipValue()
    }
    reader.endObject()
    return InitSessionMessage.Data.Params.AudioReceive()
  }

  override fun toJson(writer: JsonWriter, value_: InitSessionMessage.Data.Params.AudioReceive?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
