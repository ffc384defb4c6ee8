/*
 * Serializes the variables of GetSubscriptionsQuery to JSON for sending, and refuses to read them back.
 */
package com.dortedex.acx.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.acx.api.GetSubscriptionsQuery
import com.apollographql.apollo3.api.AnyAdapter
/**
 * Generated GraphQL variables adapter for GetSubscriptionsQuery.
 */
object GetSubscriptionsQuery_VariablesAdapter : Adapter<GetSubscriptionsQuery> {

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetSubscriptionsQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetSubscriptionsQuery) {
    writer.name("orgArn")
    AnyAdapter.toJson(writer, customScalarAdapters, value.orgArn)
  }
}
