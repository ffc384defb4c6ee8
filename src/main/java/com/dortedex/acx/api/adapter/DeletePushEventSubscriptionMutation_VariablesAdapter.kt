/*
 * Serializes the variables of DeletePushEventSubscriptionMutation to JSON for sending, and refuses to read them back.
 */
package com.dortedex.acx.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.acx.api.DeletePushEventSubscriptionMutation
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.type.adapter.DeleteEventSubscriptionInput_InputAdapter
/**
 * Generated GraphQL variables adapter for DeletePushEventSubscriptionMutation.
 */
object DeletePushEventSubscriptionMutation_VariablesAdapter : Adapter<DeletePushEventSubscriptionMutation> {

  /**
   * Reading is refused: these variables only go out with a request, so parsing them throws
   * IllegalStateException.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeletePushEventSubscriptionMutation {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DeletePushEventSubscriptionMutation) {
    // The one variable is written under the key input.
    writer.name("input")
    // Its fields come from the delete-subscription input adapter, and obj() makes the value a
    // nested JSON object.
    DeleteEventSubscriptionInput_InputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
  }
}
