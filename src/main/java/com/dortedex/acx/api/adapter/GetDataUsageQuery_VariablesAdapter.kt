/*
 * Serializes the variables of GetDataUsageQuery to JSON for sending, and refuses to read them back.
 */
package com.dortedex.acx.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.acx.api.GetDataUsageQuery
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.type.adapter.TurnDataUsageInput_InputAdapter
/**
 * Generated GraphQL variables adapter for GetDataUsageQuery.
 */
object GetDataUsageQuery_VariablesAdapter : Adapter<GetDataUsageQuery> {

  /**
   * Throws on any read, because these variables are only serialized outward with the query.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetDataUsageQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetDataUsageQuery) {
    // orgArn is typed Any, matching the Arn scalar's kotlin.Any mapping, so AnyAdapter writes it
    // by its runtime type; a String becomes a JSON string.
    writer.name("orgArn")
    AnyAdapter.toJson(writer, customScalarAdapters, value.orgArn)
    // dataUsageInput follows orgArn, in that order, as a nested object written by its own input
    // adapter through obj().
    writer.name("dataUsageInput")
    TurnDataUsageInput_InputAdapter.obj().toJson(writer, customScalarAdapters, value.dataUsageInput)
  }
}
