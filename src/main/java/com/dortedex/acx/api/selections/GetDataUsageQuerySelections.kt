/*
 * Describes the response shape of the getDataUsage query for Apollo's runtime. The path runs from
 * organization to its turnDataUsage and then to four usage fields. Child lists come before their
 * parents because object properties initialize in order.
 */
package com.dortedex.acx.api.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.dortedex.acx.api.type.DateTime
import com.dortedex.acx.api.type.GraphQLBoolean
import com.dortedex.acx.api.type.GraphQLString
import com.dortedex.acx.api.type.Organization
import com.dortedex.acx.api.type.TurnDataUsage

/**
 * Auto generated constants for querying Selections values on the getDataUsage query
 */
public object GetDataUsageQuerySelections {
  /**
   * Both byte counts are declared with the GraphQLString scalar rather than a numeric type. Every
   * field in this list is non-null.
   */
  private val __turnDataUsage: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "limitInBytes",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "limitReached",
      type = GraphQLBoolean.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "updatedAt",
      type = DateTime.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "usageInBytes",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * The argument and variable names differ here. The argument input takes the operation variable
   * dataUsageInput, so the query's variables must supply dataUsageInput, not input. turnDataUsage
   * itself is nullable.
   */
  private val __organization: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "turnDataUsage",
      type = TurnDataUsage.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "input",
        value = CompiledVariable("dataUsageInput")
      ).build()
    ))
    .selections(__turnDataUsage)
    .build()
  )

  /**
   * organizationArn is filled from the variable orgArn, and organization itself is nullable.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "organization",
      type = Organization.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "organizationArn",
        value = CompiledVariable("orgArn")
      ).build()
    ))
    .selections(__organization)
    .build()
  )
}
