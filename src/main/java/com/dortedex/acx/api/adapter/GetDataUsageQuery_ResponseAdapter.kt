/*
 * Converts the JSON response of the data-usage query into GetDataUsageQuery objects and back,
 * descending from Data through Organization to TurnDataUsage. The two outer levels are optional,
 * so a null organization or turnDataUsage ends the parse early with null fields. The innermost
 * object, by contrast, demands all four of its values. fromJson reads fields in whatever order
 * they arrive, matching each by its index in RESPONSE_NAMES, while toJson writes them in that
 * list's order.
 */
package com.dortedex.acx.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.GetDataUsageQuery

object GetDataUsageQuery_ResponseAdapter {
  object Data : Adapter<GetDataUsageQuery.Data> {
    val RESPONSE_NAMES: List<String> = listOf("organization")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetDataUsageQuery.Data {
      var organization: GetDataUsageQuery.Organization? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() accepts a JSON null, so an organization of null yields Data(organization =
          // null) without reaching the nested adapters.
          0 -> organization = Organization.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetDataUsageQuery.Data(
        organization = organization
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetDataUsageQuery.Data) {
      writer.name("organization")
      Organization.obj().nullable().toJson(writer, customScalarAdapters, value.organization)
    }
  }

  object Organization : Adapter<GetDataUsageQuery.Organization> {
    val RESPONSE_NAMES: List<String> = listOf("turnDataUsage")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetDataUsageQuery.Organization {
      var turnDataUsage: GetDataUsageQuery.TurnDataUsage? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A null turnDataUsage likewise stops here, so the result's turnDataUsage may be null
          // even when organization is present.
          0 -> turnDataUsage = TurnDataUsage.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetDataUsageQuery.Organization(
        turnDataUsage = turnDataUsage
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetDataUsageQuery.Organization) {
      writer.name("turnDataUsage")
      TurnDataUsage.obj().nullable().toJson(writer, customScalarAdapters, value.turnDataUsage)
    }
  }

  object TurnDataUsage : Adapter<GetDataUsageQuery.TurnDataUsage> {
    /**
     * Indexes run from 0 to 3. For example, "limitReached" yields 1 and goes to BooleanAdapter,
     * while "updatedAt" yields 2 and goes to AnyAdapter.
     */
    val RESPONSE_NAMES: List<String> = listOf("limitInBytes", "limitReached", "updatedAt", "usageInBytes")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetDataUsageQuery.TurnDataUsage {
      // Byte counts are read as strings, and this adapter does no numeric conversion, so a value
      // such as "1073741824" stays text.
      var limitInBytes: String? = null
      var limitReached: Boolean? = null
      // updatedAt is untyped: it keeps whatever JSON value arrives, with no date parsing here.
      var updatedAt: Any? = null
      var usageInBytes: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> limitInBytes = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> limitReached = BooleanAdapter.fromJson(reader, customScalarAdapters)
          2 -> updatedAt = AnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> usageInBytes = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All four fields are required. If, say, usageInBytes never appeared, its variable is still
      // null and the !! throws.
      return GetDataUsageQuery.TurnDataUsage(
        limitInBytes = limitInBytes!!,
        limitReached = limitReached!!,
        updatedAt = updatedAt!!,
        usageInBytes = usageInBytes!!
      )
    }

    /**
     * Writes the four fields in RESPONSE_NAMES order, so the output order never depends on the
     * order the fields were read in.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetDataUsageQuery.TurnDataUsage) {
      writer.name("limitInBytes")
      StringAdapter.toJson(writer, customScalarAdapters, value.limitInBytes)

      writer.name("limitReached")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.limitReached)

      writer.name("updatedAt")
      AnyAdapter.toJson(writer, customScalarAdapters, value.updatedAt)

      writer.name("usageInBytes")
      StringAdapter.toJson(writer, customScalarAdapters, value.usageInBytes)
    }
  }
}
