/*
 * Writes a DeleteEventSubscriptionInput as a JSON object; inputs are never read.
 */
package com.dortedex.acx.api.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.acx.api.type.DeleteEventSubscriptionInput

/**
 * Writes only the single "arn" pair and opens no object of its own, so the caller must already
 * have begun an object on the writer.
 */
object DeleteEventSubscriptionInput_InputAdapter : Adapter<DeleteEventSubscriptionInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeleteEventSubscriptionInput {
    // This always throws, because this input is only sent and never decoded from a response.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DeleteEventSubscriptionInput) {
    writer.name("arn")
    // AnyAdapter writes arn according to its runtime type. Nothing here checks or converts the
    // value first.
    AnyAdapter.toJson(writer, customScalarAdapters, value.arn)
  }
}
