/*
 * Defines a GraphQL mutation that deletes a push event subscription, for the Apollo Kotlin client.
 * The client reads the operation identity from the companion constants, writes input through
 * serializeVariables, and decodes the reply into Data with the adapter from adapter(). The
 * operation is named deletePushEventSubscription, but it selects the schema field
 * deleteEventSubscription, which takes DeleteEventSubscriptionInput and returns only an arn.
 */
package com.dortedex.acx.api

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.adapter.DeletePushEventSubscriptionMutation_ResponseAdapter
import com.dortedex.acx.api.adapter.DeletePushEventSubscriptionMutation_VariablesAdapter
import com.dortedex.acx.api.selections.DeletePushEventSubscriptionMutationSelections
import com.dortedex.acx.api.type.DeleteEventSubscriptionInput

class DeletePushEventSubscriptionMutation(
  val input: DeleteEventSubscriptionInput,
) : Mutation<DeletePushEventSubscriptionMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Writes the single required input variable from this instance.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    DeletePushEventSubscriptionMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = DeletePushEventSubscriptionMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.dortedex.acx.api.type.Mutation.type
  ).selections(DeletePushEventSubscriptionMutationSelections.__root).build()

  /**
   * Unlike the create mutation, the result field is non-nullable here, so a parsed Data always
   * holds a DeleteEventSubscription.
   */
  data class Data(
    val deleteEventSubscription: DeleteEventSubscription,
  ) : Mutation.Data

  /**
   * arn is typed Any, so callers must cast it to use it.
   */
  data class DeleteEventSubscription(
    val arn: Any,
  )

  companion object {
    const val OPERATION_ID: String = "28d60ad0dd5ea4da7b14cc94b383aa43e288633cae9220a3111566458875ac22"

    /**
     * The escaped dollar signs keep $input literal in the query text.
     */
    val OPERATION_DOCUMENT: String
      get() = "mutation deletePushEventSubscription(\$input: DeleteEventSubscriptionInput!) { deleteEventSubscription(input: \$input) { arn } }"

    const val OPERATION_NAME: String = "deletePushEventSubscription"
  }
}
