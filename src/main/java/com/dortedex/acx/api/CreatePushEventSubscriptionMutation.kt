/*
 * Defines a GraphQL mutation that creates a push event subscription, for the Apollo Kotlin client.
 * The client takes id(), document() and name() from the companion constants and writes the input
 * variable through serializeVariables. It parses the reply with the adapter from adapter() into
 * the nested Data classes, using the field tree from rootField(). createPushEventSubscription and
 * subscription are nullable, so both must be checked before devices can be read.
 */
package com.dortedex.acx.api

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.adapter.CreatePushEventSubscriptionMutation_ResponseAdapter
import com.dortedex.acx.api.adapter.CreatePushEventSubscriptionMutation_VariablesAdapter
import com.dortedex.acx.api.selections.CreatePushEventSubscriptionMutationSelections
import com.dortedex.acx.api.type.CreatePushEventSubscriptionInput
import com.dortedex.acx.api.type.PushPlatform

class CreatePushEventSubscriptionMutation(
  val input: CreatePushEventSubscriptionInput,
) : Mutation<CreatePushEventSubscriptionMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The variables adapter writes input from this instance; the document declares the variable
   * non-null, so it is always sent.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    CreatePushEventSubscriptionMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data adapter so that it reads a JSON object.
   */
  override fun adapter(): Adapter<Data> = CreatePushEventSubscriptionMutation_ResponseAdapter.Data.obj()

  /**
   * The root field is named data and typed as the schema's Mutation, with child selections from
   * the selections tree.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.dortedex.acx.api.type.Mutation.type
  ).selections(CreatePushEventSubscriptionMutationSelections.__root).build()

  data class Data(
    val createPushEventSubscription: CreatePushEventSubscription?,
  ) : Mutation.Data

  data class CreatePushEventSubscription(
    val subscription: Subscription?,
  )

  /**
   * The ARNs and eventTypes entries are typed Any, so callers must cast them; entries of
   * eventTypes may be null, but the list itself may not.
   */
  data class Subscription(
    val devices: List<Device>,
    val subscriptionArn: Any,
    val resourceArn: Any,
    val eventTypes: List<Any?>,
    val unsubscribeLink: String,
  )

  data class Device(
    val application: String,
    val deviceToken: String,
    val platform: PushPlatform,
  )

  companion object {
    const val OPERATION_ID: String = "7610deb54f7c331d0f9892d1f239ee849741658e74b9498c2868cbd99d4bdd2c"

    /**
     * A getter builds the string on each access, and the escaped dollar signs keep $input literal
     * instead of making it a Kotlin template.
     */
    val OPERATION_DOCUMENT: String
      get() = "mutation createPushEventSubscription(\$input: CreatePushEventSubscriptionInput!) { createPushEventSubscription(input: \$input) { subscription { devices { application deviceToken platform } subscriptionArn resourceArn eventTypes unsubscribeLink } } }"

    const val OPERATION_NAME: String = "createPushEventSubscription"
  }
}
