/*
 * Reads and writes the ApplicationRole enum as its raw string; unknown strings decode to UNKNOWN__.
 */
package com.dortedex.vmsapi.api.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dortedex.vmsapi.api.type.ApplicationRole

object ApplicationRole_ResponseAdapter : Adapter<ApplicationRole> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ApplicationRole {
    // nextString()!! throws when the reader returns null, so a JSON null must be handled by a
    // nullable() wrapper before this point, as Access does.
    val rawValue = reader.nextString()!!
    return ApplicationRole.safeValueOf(rawValue)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ApplicationRole) {
    // Writes rawValue, not the Kotlin constant name, so the server receives the string form of the
    // role.
    writer.value(value.rawValue)
  }
}
