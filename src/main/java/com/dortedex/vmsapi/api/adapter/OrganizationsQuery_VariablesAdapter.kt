/*
 * Serializes the organizations query's variables to JSON for sending, and refuses to read them
 * back. Each variable is written only when its Optional is Present.
 */
package com.dortedex.vmsapi.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.present
import com.dortedex.vmsapi.api.OrganizationsQuery
import com.dortedex.vmsapi.api.type.adapter.Filter_ResponseAdapter

/**
 * Writes the three query variables as name/value pairs in the order skip, take, filter.
 */
object OrganizationsQuery_VariablesAdapter : Adapter<OrganizationsQuery> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OrganizationsQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OrganizationsQuery) {
        // Present(null) still writes the name with JSON null; e.g. OrganizationsQuery(take =
        // Optional.Present(20)) writes just take: 20.
        if (value.skip is Optional.Present) {
            writer.name("skip")
            // present() unwraps the Optional before the inner adapter writes the value.
            NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.skip)
        }
        if (value.take is Optional.Present) {
            writer.name("take")
            NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.take)
        }
        if (value.filter is Optional.Present) {
            writer.name("filter")
            // filter is sent through the Filter enum adapter as its rawValue, and nullable() lets
            // Present(null) through as JSON null.
            Filter_ResponseAdapter.nullable().present().toJson(writer, customScalarAdapters, value.filter)
        }
    }
}
