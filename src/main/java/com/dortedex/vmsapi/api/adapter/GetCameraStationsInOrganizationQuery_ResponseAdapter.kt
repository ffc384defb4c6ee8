/*
 * Converts the JSON response of the camera-stations-in-organization query into typed Kotlin
 * objects, and writes those objects back to JSON. Reading follows a fixed chain: Data holds one
 * CameraStationsInOrganization, which holds an optional list of CameraStation, and each station
 * holds an optional list of optional Capability entries. Each fromJson stores fields in local
 * nullable variables as their names arrive. It builds the object only after the loop ends, and
 * asserts that every required field was seen. Each toJson writes the same names in list order, and
 * the only shared state is each adapter's immutable RESPONSE_NAMES list.
 */
package com.dortedex.vmsapi.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.dortedex.vmsapi.api.GetCameraStationsInOrganizationQuery
import com.dortedex.vmsapi.api.type.CapabilityItemId
import com.dortedex.vmsapi.api.type.ServerType
import com.dortedex.vmsapi.api.type.adapter.CapabilityItemId_ResponseAdapter
import com.dortedex.vmsapi.api.type.adapter.ServerType_ResponseAdapter

/**
 * Generated GraphQL response adapters for GetCameraStationsInOrganizationQuery.
 * Handles nested types: CameraStationsInOrganization, CameraStation, Capability.
 */
object GetCameraStationsInOrganizationQuery_ResponseAdapter {

    object Data : Adapter<GetCameraStationsInOrganizationQuery.Data> {
        /**
         * selectName returns a position in this list, so the index 0 matched below must stay
         * aligned with "cameraStationsInOrganization".
         */
        val RESPONSE_NAMES = listOf("cameraStationsInOrganization")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetCameraStationsInOrganizationQuery.Data {
            var cameraStationsInOrganization: GetCameraStationsInOrganizationQuery.CameraStationsInOrganization? = null

            // The loop runs until selectName yields an index that no branch handles, which falls
            // into the else branch and ends reading.
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // obj() wraps the nested adapter so that it opens and closes the inner JSON
                    // object around CameraStationsInOrganization.fromJson.
                    0 -> cameraStationsInOrganization = CameraStationsInOrganization.obj().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }
            // The field is required: if the response lacked it, the variable is still null and !!
            // throws a NullPointerException instead of returning a partial Data.
            return GetCameraStationsInOrganizationQuery.Data(cameraStationsInOrganization!!)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetCameraStationsInOrganizationQuery.Data) {
            writer.name("cameraStationsInOrganization")
            // No null check is needed here because Data's field is non-null, and writing goes
            // through the same obj() wrapper used for reading.
            CameraStationsInOrganization.obj().toJson(writer, customScalarAdapters, value.cameraStationsInOrganization)
        }
    }

    object CameraStationsInOrganization : Adapter<GetCameraStationsInOrganizationQuery.CameraStationsInOrganization> {
        val RESPONSE_NAMES = listOf("cameraStations")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetCameraStationsInOrganizationQuery.CameraStationsInOrganization {
            var cameraStations: List<GetCameraStationsInOrganizationQuery.CameraStation>? = null
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // list().nullable() accepts a JSON null for the whole list, but each element
                    // must be a full CameraStation object, not null.
                    0 -> cameraStations = CameraStation.obj().list().nullable().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }
            // Nothing is asserted here, so a missing or null cameraStations simply yields null.
            return GetCameraStationsInOrganizationQuery.CameraStationsInOrganization(cameraStations)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetCameraStationsInOrganizationQuery.CameraStationsInOrganization) {
            writer.name("cameraStations")
            CameraStation.obj().list().nullable().toJson(writer, customScalarAdapters, value.cameraStations)
        }
    }

    object CameraStation : Adapter<GetCameraStationsInOrganizationQuery.CameraStation> {
        /**
         * Positions matter: the when branches below read index 9 as "serverType" and 12 as
         * "capabilities", so inserting or reordering a name here means renumbering every branch.
         */
        val RESPONSE_NAMES = listOf(
            "id", "inventoryId", "name", "organizationId", "organizationName",
            "resourceGroupId", "resourceGroupName", "resourceGroupArn",
            "isActive", "serverType", "lastSeen", "localServerId", "capabilities"
        )

        /**
         * The five id and name strings, isActive and serverType are required, while the resource
         * group fields, lastSeen, localServerId and capabilities may be null or absent.
         */
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetCameraStationsInOrganizationQuery.CameraStation {
            var id: String? = null
            var inventoryId: String? = null
            var name: String? = null
            var organizationId: String? = null
            var organizationName: String? = null
            var resourceGroupId: String? = null
            var resourceGroupName: String? = null
            var resourceGroupArn: String? = null
            var isActive: Boolean? = null
            var serverType: ServerType? = null
            var lastSeen: Any? = null
            var localServerId: String? = null
            var capabilities: List<GetCameraStationsInOrganizationQuery.Capability?>? = null

            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // StringAdapter reads the fields that must be non-null in the JSON, and
                    // NullableStringAdapter reads those that accept null.
                    0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> inventoryId = StringAdapter.fromJson(reader, customScalarAdapters)
                    2 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                    3 -> organizationId = StringAdapter.fromJson(reader, customScalarAdapters)
                    4 -> organizationName = StringAdapter.fromJson(reader, customScalarAdapters)
                    5 -> resourceGroupId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    6 -> resourceGroupName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    7 -> resourceGroupArn = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    8 -> isActive = BooleanAdapter.fromJson(reader, customScalarAdapters)
                    // serverType is parsed by its own adapter into the ServerType type rather than
                    // kept as a raw string.
                    9 -> serverType = ServerType_ResponseAdapter.fromJson(reader, customScalarAdapters)
                    // lastSeen keeps whatever value NullableAnyAdapter produces, with no
                    // conversion to a date or time type.
                    10 -> lastSeen = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                    11 -> localServerId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    // The first nullable() lets each element be null and the last lets the whole
                    // list be null. So "capabilities": null gives null, and [null, {...}] gives a
                    // two-element list whose first entry is null.
                    12 -> capabilities = Capability.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }

            // Any required field that never appeared is still null, and its !! throws a
            // NullPointerException, so a station is never built with a required value missing.
            return GetCameraStationsInOrganizationQuery.CameraStation(
                id = id!!,
                inventoryId = inventoryId!!,
                name = name!!,
                organizationId = organizationId!!,
                organizationName = organizationName!!,
                resourceGroupId = resourceGroupId,
                resourceGroupName = resourceGroupName,
                resourceGroupArn = resourceGroupArn,
                isActive = isActive!!,
                serverType = serverType!!,
                lastSeen = lastSeen,
                localServerId = localServerId,
                capabilities = capabilities?.filterNotNull()
            )
        }

        /**
         * Fields are written in the same order as RESPONSE_NAMES, and nullable fields are still
         * written, as JSON null, rather than left out.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetCameraStationsInOrganizationQuery.CameraStation) {
            writer.name("id")
            StringAdapter.toJson(writer, customScalarAdapters, value.id)
            writer.name("inventoryId")
            StringAdapter.toJson(writer, customScalarAdapters, value.inventoryId)
            writer.name("name")
            StringAdapter.toJson(writer, customScalarAdapters, value.name)
            writer.name("organizationId")
            StringAdapter.toJson(writer, customScalarAdapters, value.organizationId)
            writer.name("organizationName")
            StringAdapter.toJson(writer, customScalarAdapters, value.organizationName)
            writer.name("resourceGroupId")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.resourceGroupId)
            writer.name("resourceGroupName")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.resourceGroupName)
            writer.name("resourceGroupArn")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.resourceGroupArn)
            writer.name("isActive")
            BooleanAdapter.toJson(writer, customScalarAdapters, value.isActive)
            writer.name("serverType")
            ServerType_ResponseAdapter.toJson(writer, customScalarAdapters, value.serverType)
            writer.name("lastSeen")
            NullableAnyAdapter.toJson(writer, customScalarAdapters, value.lastSeen)
            writer.name("localServerId")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.localServerId)
            writer.name("capabilities")
            // This uses the same adapter chain as reading, so null lists and null elements
            // round-trip unchanged.
            Capability.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.capabilities)
        }
    }

    object Capability : Adapter<GetCameraStationsInOrganizationQuery.Capability> {
        /**
         * Both names are required: index 0 is read through CapabilityItemId_ResponseAdapter and
         * index 1 as a plain string.
         */
        val RESPONSE_NAMES = listOf("id", "version")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetCameraStationsInOrganizationQuery.Capability {
            var id: CapabilityItemId? = null
            var version: String? = null
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> id = CapabilityItemId_ResponseAdapter.fromJson(reader, customScalarAdapters)
                    1 -> version = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }
            // A capability missing either id or version makes !! throw. A null capability entry
            // never reaches here, because the element nullable() wrapper in CameraStation handles
            // it.
            return GetCameraStationsInOrganizationQuery.Capability(id = id!!, version = version!!)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetCameraStationsInOrganizationQuery.Capability) {
            writer.name("id")
            CapabilityItemId_ResponseAdapter.toJson(writer, customScalarAdapters, value.id)
            writer.name("version")
            StringAdapter.toJson(writer, customScalarAdapters, value.version)
        }
    }
}
