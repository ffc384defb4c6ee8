/*
 * Describes the response shape of the deletePushEventSubscription mutation as compiled fields for
 * Apollo's runtime, with __root as the public entry. The child list is declared first so that it
 * is initialized before __root reads it.
 */
package com.dortedex.acx.api.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.dortedex.acx.api.type.Arn
import com.dortedex.acx.api.type.DeleteEventSubscriptionResponse

/**
 * Auto generated constants for querying Selections values on the deletePushEventSubscription mutation
 */
public object DeletePushEventSubscriptionMutationSelections {
  private val __deleteEventSubscription: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "arn",
      type = Arn.type.notNull()
    )
    .build()
  )

  /**
   * The operation is named deletePushEventSubscription, but the field it selects is
   * deleteEventSubscription. That result is non-null, and only its arn is read.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "deleteEventSubscription",
      type = DeleteEventSubscriptionResponse.type.notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "input",
        value = CompiledVariable("input")
      ).build()
    ))
    .selections(__deleteEventSubscription)
    .build()
  )
}
