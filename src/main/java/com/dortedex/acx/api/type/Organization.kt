/*
 * Holds a shared Apollo ObjectType for the schema's Organization type.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.ObjectType

class Organization {
  companion object {
    val type: ObjectType = ObjectType.Builder("Organization").build()
  }
}
