/*
 * Writes a CameraStationFilterInput as a JSON object; capabilityIds is written only when its
 * Optional is Present. Inputs are never read.
 */
package com.dortedex.vmsapi.api.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.present
import com.dortedex.vmsapi.api.type.CameraStationFilterInput

object CameraStationFilterInput_InputAdapter : Adapter<CameraStationFilterInput> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CameraStationFilterInput {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CameraStationFilterInput) {
        if (value.capabilityIds is Optional.Present) {
            writer.name("capabilityIds")
            // Adapters wrap from the inside out. Each element may be null and is written by its
            // enum adapter, list() writes the array, the outer nullable() allows a null list, and
            // present() unwraps the Optional. For example, Present(null) writes capabilityIds:
            // null.
            CapabilityItemId_ResponseAdapter.nullable().list().nullable().present().toJson(writer, customScalarAdapters, value.capabilityIds)
        }
    }
}
