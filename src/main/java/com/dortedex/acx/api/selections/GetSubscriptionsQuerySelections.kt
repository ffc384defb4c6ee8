/*
 * Describes the response shape of the getSubscriptions query for Apollo's runtime. The path runs
 * from an organization looked up by ARN, to its eventSubscriptions, to a list of subscriptions
 * read through a type-conditioned fragment. The push-subscription and device fields match those
 * selected by the create mutation, so both operations read the same data. Lists are declared child
 * before parent because object properties initialize top to bottom.
 */
package com.dortedex.acx.api.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.dortedex.acx.api.type.Arn
import com.dortedex.acx.api.type.EventSubscription
import com.dortedex.acx.api.type.EventSubscriptions
import com.dortedex.acx.api.type.EventType
import com.dortedex.acx.api.type.GraphQLString
import com.dortedex.acx.api.type.Organization
import com.dortedex.acx.api.type.PushEventSubscriptionDevice
import com.dortedex.acx.api.type.PushPlatform

/**
 * Auto generated constants for querying Selections values on the getSubscriptions query
 */
public object GetSubscriptionsQuerySelections {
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
   * These fields apply only to list entries whose runtime type is PushEventSubscription. Entries
   * of any other type yield just __typename.
   */
  private val __onPushEventSubscription: List<CompiledSelection> = listOf(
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
   * __typename is selected so the runtime can test each entry against the fragment's
   * typeCondition. possibleTypes lists the concrete types the fragment matches, which here is only
   * PushEventSubscription itself.
   */
  private val __subscriptions: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "PushEventSubscription",
      possibleTypes = listOf("PushEventSubscription")
    )
    .selections(__onPushEventSubscription)
    .build()
  )

  /**
   * The type reads as [EventSubscription!]: the list itself may be null, but none of its entries
   * may be.
   */
  private val __eventSubscriptions: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "subscriptions",
      type = EventSubscription.type.notNull().list()
    )
    .selections(__subscriptions)
    .build()
  )

  /**
   * eventSubscriptions is nullable and takes no arguments.
   */
  private val __organization: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "eventSubscriptions",
      type = EventSubscriptions.type
    )
    .selections(__eventSubscriptions)
    .build()
  )

  /**
   * The argument organizationArn is bound to the operation variable orgArn, in the same way as in
   * the getDataUsage query.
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
