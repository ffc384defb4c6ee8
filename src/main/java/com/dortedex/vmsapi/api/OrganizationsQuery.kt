/*
 * Defines the GraphQL query that lists the organizations the signed-in user belongs to, one page
 * at a time, for the Apollo Kotlin client. skip and take page through the list and filter narrows
 * it to organizations with a given feature; each organization carries its resource groups and the
 * caller's own accesses. page reports where the returned slice sits in the whole list.
 */
package com.dortedex.vmsapi.api

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.dortedex.vmsapi.api.adapter.OrganizationsQuery_ResponseAdapter
import com.dortedex.vmsapi.api.adapter.OrganizationsQuery_VariablesAdapter
import com.dortedex.vmsapi.api.selections.OrganizationsQuerySelections
import com.dortedex.vmsapi.api.type.ApplicationRole
import com.dortedex.vmsapi.api.type.Filter

data class OrganizationsQuery(
  val skip: Optional<Int?> = Optional.Absent,
  val take: Optional<Int?> = Optional.Absent,
  val filter: Optional<Filter?> = Optional.Absent
) : Query<OrganizationsQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters) {
    OrganizationsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = OrganizationsQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField {
    return CompiledField.Builder(
      name = "data",
      type = com.dortedex.vmsapi.api.type.Query.type
    ).selections(OrganizationsQuerySelections.__root).build()
  }

  data class Data(
    val organizations3: Organizations3?
  ) : Query.Data

  data class Organizations3(
    val organizations: List<Organization>?,
    val page: Page?
  )

  data class Organization(
    val arn: Any,
    val name: String,
    val description: String?,
    val self: Self?,
    val resourceGroups: List<ResourceGroup>
  )

  data class Self(
    val myAxisPrincipal: MyAxisPrincipal?
  )

  data class MyAxisPrincipal(
    val accesses: List<Access>?
  )

  data class Access(
    val applicationRole: ApplicationRole?,
    val target: Target
  )

  data class Target(
    val arn: Any
  )

  data class ResourceGroup(
    val arn: Any,
    val name: String,
    val description: String?
  )

  data class Page(
    val skip: Int,
    val take: Int?,
    val total: Int?
  )

  companion object {
    const val OPERATION_ID: String =
        "6f0b2d1e0c1f4c3b8e5a7d9a2b4c6e8f0a1b3c5d7e9f1a2b4c6d8e0f2a4b6c8d"

    val OPERATION_DOCUMENT: String
      get() =
          "query organizations(${'$'}skip: Int, ${'$'}take: Int, ${'$'}filter: Filter) { organizations3(skip: ${'$'}skip, take: ${'$'}take, filter: ${'$'}filter) { organizations { arn name description self { myAxisPrincipal { accesses { applicationRole target { arn } } } } resourceGroups { arn name description } } page { skip take total } } }"

    const val OPERATION_NAME: String = "organizations"
  }
}
