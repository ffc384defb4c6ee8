/*
 * Reads and writes the Filter enum as its raw string; unknown strings decode to UNKNOWN__.
 */
package com.dortedex.vmsapi.api.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.vmsapi.api.type.Filter

object Filter_ResponseAdapter : Adapter<Filter> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Filter {
    val rawValue = reader.nextString()!!
    return Filter.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Filter) {
    writer.value(value.rawValue)
  }
}
