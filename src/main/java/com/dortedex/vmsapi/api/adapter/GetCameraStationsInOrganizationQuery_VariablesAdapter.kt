/*
 * Serializes the query's input variables to JSON for sending, and refuses to read them back.
 * organizationId is always written. includeInactive and filter are written only when their
 * Optional is Present, so the server can tell an omitted variable from one set to null.
 */
package com.dortedex.vmsapi.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import com.dortedex.vmsapi.api.GetCameraStationsInOrganizationQuery
import com.dortedex.vmsapi.api.type.adapter.CameraStationFilterInput_InputAdapter

/**
 * Generated GraphQL variables adapter for GetCameraStationsInOrganizationQuery.
 */
object GetCameraStationsInOrganizationQuery_VariablesAdapter : Adapter<GetCameraStationsInOrganizationQuery> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetCameraStationsInOrganizationQuery {
        // Variables only go out with the request, so any attempt to parse them from JSON throws
        // IllegalStateException.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetCameraStationsInOrganizationQuery) {
        writer.name("organizationId")
        StringAdapter.toJson(writer, customScalarAdapters, value.organizationId)

        // For Optional.Absent the key is skipped entirely, while Present(null) still writes the
        // key with a JSON null.
        if (value.includeInactive is Optional.Present) {
            writer.name("includeInactive")
            NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.includeInactive)
        }

        if (value.filter is Optional.Present) {
            writer.name("filter")
            // The filter object goes through its input adapter, and nullable() lets Present(null)
            // be written as null.
            CameraStationFilterInput_InputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, value.filter)
        }
    }
}
