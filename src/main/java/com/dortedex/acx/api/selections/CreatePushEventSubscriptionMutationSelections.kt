/*
 * Describes the response shape of the createPushEventSubscription mutation as a tree of compiled
 * fields that Apollo's runtime walks when reading or writing results. Each private list holds one
 * nesting level and is passed to its parent's selections(), ending at __root, the only public
 * member. Kotlin initializes object properties top to bottom, so each child list must stay above
 * the parent that reads it.
 */
package com.dortedex.acx.api.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.dortedex.acx.api.type.Arn
import com.dortedex.acx.api.type.CreatePushEventSubscriptionResponse
import com.dortedex.acx.api.type.EventType
import com.dortedex.acx.api.type.GraphQLString
import com.dortedex.acx.api.type.PushEventSubscription
import com.dortedex.acx.api.type.PushEventSubscriptionDevice
import com.dortedex.acx.api.type.PushPlatform

/**
 * Auto generated constants for querying Selections values on the createPushEventSubscription mutation
 */
public object CreatePushEventSubscriptionMutationSelections {
  /**
   * All three device fields are declared non-null.
   */
  private val __devices: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "application",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "deviceToken",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "platform",
      type = PushPlatform.type.notNull()
    )
    .build()
  )

  /**
   * Types are wrapped inside out: PushEventSubscriptionDevice.type.notNull().list().notNull()
   * reads as [PushEventSubscriptionDevice!]!, a required list whose entries are also required.
   * eventTypes follows the same pattern.
   */
  private val __subscription: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "devices",
      type = PushEventSubscriptionDevice.type.notNull().list().notNull()
    )
    .selections(__devices)
    .build(),
    CompiledField.Builder(
      name = "subscriptionArn",
      type = Arn.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "resourceArn",
      type = Arn.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "eventTypes",
      type = EventType.type.notNull().list().notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "unsubscribeLink",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * subscription has no notNull(), so the response may carry null here instead of the nested
   * object.
   */
  private val __createPushEventSubscription: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "subscription",
      type = PushEventSubscription.type
    )
    .selections(__subscription)
    .build()
  )

  /**
   * The input argument is not fixed here. CompiledVariable("input") is resolved from the
   * operation's variable of that name when the field is evaluated.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "createPushEventSubscription",
      type = CreatePushEventSubscriptionResponse.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "input",
        value = CompiledVariable("input")
      ).build()
    ))
    .selections(__createPushEventSubscription)
    .build()
  )
}
