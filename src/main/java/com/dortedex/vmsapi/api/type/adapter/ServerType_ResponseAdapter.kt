/*
 * Reads and writes the ServerType enum as its raw string; unknown strings decode to UNKNOWN__.
 */
package com.dortedex.vmsapi.api.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.vmsapi.api.type.ServerType

object ServerType_ResponseAdapter : Adapter<ServerType> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ServerType {
    val rawValue = reader.nextString()!!
    return ServerType.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ServerType) {
    writer.value(value.rawValue)
  }
}
