/*
 * Reads and writes the PushPlatform enum as its raw string; unknown strings decode to UNKNOWN__.
 */
package com.dortedex.acx.api.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.acx.api.type.PushPlatform

object PushPlatform_ResponseAdapter : Adapter<PushPlatform> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PushPlatform {
    val rawValue = reader.nextString()!!
    return PushPlatform.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PushPlatform) {
    writer.value(value.rawValue)
  }
}
