/*
 * Serializes the variables of CreatePushEventSubscriptionMutation to JSON for sending, and refuses to read them back.
 */
package com.dortedex.acx.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.acx.api.CreatePushEventSubscriptionMutation
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.type.adapter.CreatePushEventSubscriptionInput_InputAdapter
/**
 * Generated GraphQL variables adapter for CreatePushEventSubscriptionMutation.
 */
object CreatePushEventSubscriptionMutation_VariablesAdapter : Adapter<CreatePushEventSubscriptionMutation> {

  /**
   * These variables are only written into a request, so any attempt to read them back throws
   * IllegalStateException.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreatePushEventSubscriptionMutation {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreatePushEventSubscriptionMutation) {
    // Writes the single variable under the key input, then hands its fields to the input-type
    // adapter.
    writer.name("input")
    // obj() wraps that adapter so the value is written as a nested JSON object.
    CreatePushEventSubscriptionInput_InputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
  }
}
