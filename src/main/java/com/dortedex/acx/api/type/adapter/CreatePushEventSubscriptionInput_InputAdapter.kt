/*
 * Writes a CreatePushEventSubscriptionInput as a JSON object, field by field; inputs are never read.
 */
package com.dortedex.acx.api.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.dortedex.acx.api.type.CreatePushEventSubscriptionInput

/**
 * Writes only the name and value pairs and never begins or ends an object itself, so an object
 * must already be open on the writer when toJson runs.
 */
object CreatePushEventSubscriptionInput_InputAdapter : Adapter<CreatePushEventSubscriptionInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreatePushEventSubscriptionInput {
    // This always throws: an input type is only ever sent, so reaching fromJson means the input
    // was used where a response is read.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreatePushEventSubscriptionInput) {
    // Each name call must be followed by exactly one value. The names must match the schema's
    // input field names exactly, because the server matches them by name.
    writer.name("application")
    StringAdapter.toJson(writer, customScalarAdapters, value.application)
    writer.name("deviceToken")
    StringAdapter.toJson(writer, customScalarAdapters, value.deviceToken)
    writer.name("eventTypes")
    // eventTypes is written as a JSON array, and each element goes through AnyAdapter, which
    // writes it according to its runtime type.
    AnyAdapter.list().toJson(writer, customScalarAdapters, value.eventTypes)
    writer.name("platform")
    // The enum is written through its own adapter, which emits the enum's rawValue string.
    PushPlatform_ResponseAdapter.toJson(writer, customScalarAdapters, value.platform)
    writer.name("resourceArn")
    // resourceArn is written through AnyAdapter, so its JSON form follows the runtime type of the
    // value it holds.
    AnyAdapter.toJson(writer, customScalarAdapters, value.resourceArn)
  }
}
