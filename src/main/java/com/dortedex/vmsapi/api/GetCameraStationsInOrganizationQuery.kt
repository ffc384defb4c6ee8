/*
 * Defines the Apollo GraphQL query that lists an organization's camera stations, along with the
 * query text, its name and its id. Apollo calls serializeVariables to write organizationId,
 * includeInactive and filter through the variables adapter. It then parses the reply with
 * adapter() into Data, whose possibly null list holds CameraStation records and their
 * capabilities.
 */
package com.dortedex.vmsapi.api

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.dortedex.vmsapi.api.adapter.GetCameraStationsInOrganizationQuery_ResponseAdapter
import com.dortedex.vmsapi.api.adapter.GetCameraStationsInOrganizationQuery_VariablesAdapter
import com.dortedex.vmsapi.api.selections.GetCameraStationsInOrganizationQuerySelections
import com.dortedex.vmsapi.api.type.CameraStationFilterInput
import com.dortedex.vmsapi.api.type.CapabilityItemId
import com.dortedex.vmsapi.api.type.ServerType

data class GetCameraStationsInOrganizationQuery(
  val organizationId: String,
  val includeInactive: Optional<Boolean?> = Optional.Absent,
  val filter: Optional<CameraStationFilterInput?> = Optional.Absent
) : Query<GetCameraStationsInOrganizationQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters) {
    GetCameraStationsInOrganizationQuery_VariablesAdapter.toJson(writer,
        customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> =
      GetCameraStationsInOrganizationQuery_ResponseAdapter.Data.obj()

  /**
   * Describes the response as a field named data of the schema's Query type, with the generated
   * selection set beneath it.
   */
  override fun rootField(): CompiledField {
    return CompiledField.Builder(
      name = "data",
      type = com.dortedex.vmsapi.api.type.Query.type
    ).selections(GetCameraStationsInOrganizationQuerySelections.__root).build()
  }

  data class Data(
    val cameraStationsInOrganization: CameraStationsInOrganization
  ) : Query.Data

  data class CameraStationsInOrganization(
    val cameraStations: List<CameraStation>?
  )

  data class CameraStation(
    val id: String,
    val inventoryId: String,
    val name: String,
    val organizationId: String,
    val organizationName: String,
    val resourceGroupId: String?,
    val resourceGroupName: String?,
    val resourceGroupArn: String?,
    val isActive: Boolean,
    val serverType: ServerType,
    val lastSeen: Any?,
    val localServerId: String?,
    val capabilities: List<Capability>?
  )

  data class Capability(
    val id: CapabilityItemId,
    val version: String
  )

  companion object {
    const val OPERATION_ID: String =
        "0f16c64bc50d8ded10f99cc509cebc76cee0e2e438bca22b2b7222b115f9dc91"

    /**
     * Rebuilt by the getter on each access. Each dollar sign is written as ${'$'} so Kotlin keeps
     * it literal instead of reading a string template.
     */
    val OPERATION_DOCUMENT: String
      get() =
          "query getCameraStationsInOrganization(${'$'}organizationId: ID!, ${'$'}includeInactive: Boolean, ${'$'}filter: CameraStationFilterInput) { cameraStationsInOrganization(organizationId: ${'$'}organizationId, includeInactive: ${'$'}includeInactive, filter: ${'$'}filter) { cameraStations { id inventoryId name organizationId organizationName resourceGroupId resourceGroupName resourceGroupArn isActive serverType lastSeen localServerId capabilities { id version } } } }"

    const val OPERATION_NAME: String = "getCameraStationsInOrganization"
  }
}
