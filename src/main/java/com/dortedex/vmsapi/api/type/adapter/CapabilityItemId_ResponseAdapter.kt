/*
 * Reads and writes the CapabilityItemId enum as its raw string; unknown strings decode to UNKNOWN__.
 */
package com.dortedex.vmsapi.api.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.vmsapi.api.type.CapabilityItemId

object CapabilityItemId_ResponseAdapter : Adapter<CapabilityItemId> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CapabilityItemId {
    // The !! turns a null from nextString into an exception; callers that allow null elements,
    // such as the camera station filter, wrap this adapter in nullable().
    val rawValue = reader.nextString()!!
    return CapabilityItemId.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CapabilityItemId) {
    // Only rawValue is written, so encoding needs nothing from customScalarAdapters.
    writer.value(value.rawValue)
  }
}
