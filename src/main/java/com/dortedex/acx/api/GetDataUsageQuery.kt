/*
 * Defines an Apollo GraphQL query that fetches one organization's data-usage figures. The query
 * object holds the variables, which the variables adapter writes as JSON. The response adapter
 * parses the reply into the nested Data, Organization and TurnDataUsage classes. rootField links
 * the selection set to the schema's Query type.
 */
package com.dortedex.acx.api

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.adapter.GetDataUsageQuery_ResponseAdapter
import com.dortedex.acx.api.adapter.GetDataUsageQuery_VariablesAdapter
import com.dortedex.acx.api.selections.GetDataUsageQuerySelections
import com.dortedex.acx.api.type.TurnDataUsageInput

data class GetDataUsageQuery(
  val orgArn: Any,
  val dataUsageInput: TurnDataUsageInput,
) : Query<GetDataUsageQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    GetDataUsageQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * The response adapter is wrapped with obj() so that Data is read from a JSON object.
   */
  override fun adapter(): Adapter<Data> = GetDataUsageQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(name = "data", type = com.dortedex.acx.api.type.Query.type)
      .selections(selections = GetDataUsageQuerySelections.__root).build()

  /**
   * Both organization and turnDataUsage are nullable, so callers must handle a missing value at
   * either level.
   */
  data class Data(
    val organization: Organization?,
  ) : Query.Data

  data class Organization(
    val turnDataUsage: TurnDataUsage?,
  )

  data class TurnDataUsage(
    val limitInBytes: String,
    val limitReached: Boolean,
    val updatedAt: Any,
    val usageInBytes: String,
  )

  companion object {
    const val OPERATION_ID: String = "dc588e0318e5ec397cd03ab26c4967e5b44d9940869790454ab4f08b3c3c3f72"

    val OPERATION_DOCUMENT: String
      get() = "query getDataUsage(${'$'}orgArn: Arn!, ${'$'}dataUsageInput: TurnDataUsageInput!) { organization(organizationArn: ${'$'}orgArn) { turnDataUsage(input: ${'$'}dataUsageInput) { limitInBytes limitReached updatedAt usageInBytes } } }"

    const val OPERATION_NAME: String = "getDataUsage"
  }
}
