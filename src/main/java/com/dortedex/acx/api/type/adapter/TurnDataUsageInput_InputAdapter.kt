/*
 * Writes a TurnDataUsageInput as a JSON object; inputs are never read.
 */
package com.dortedex.acx.api.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.acx.api.type.TurnDataUsageInput

/**
 * Writes only the "date" pair and opens no object of its own, so an object must already be open on
 * the writer.
 */
object TurnDataUsageInput_InputAdapter : Adapter<TurnDataUsageInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TurnDataUsageInput {
    // This always throws, since this input is only sent and never read back from a response.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TurnDataUsageInput) {
    writer.name("date")
    // The date goes through AnyAdapter, so it is written in whatever form its runtime value has.
    // No date formatting happens here.
    AnyAdapter.toJson(writer, customScalarAdapters, value.date)
  }
}
