/*
 * Defines a GraphQL query that fetches an organization's event subscriptions for one organization
 * identifier. Apollo serializes the orgArn variable through the variables adapter and parses the
 * JSON reply through the response adapter into the nested data classes below. rootField ties the
 * selection tree to the schema's root Query type. Push subscriptions carry full detail, while any
 * other subscription type keeps only its __typename.
 */
package com.dortedex.acx.api

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.adapter.GetSubscriptionsQuery_ResponseAdapter
import com.dortedex.acx.api.adapter.GetSubscriptionsQuery_VariablesAdapter
import com.dortedex.acx.api.selections.GetSubscriptionsQuerySelections
import com.dortedex.acx.api.type.PushPlatform

/**
 * The document declares orgArn as non-null Arn!, so callers must always supply a value.
 */
public data class GetSubscriptionsQuery(
  public val orgArn: Any,
) : Query<GetSubscriptionsQuery.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  public override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters): Unit =
      GetSubscriptionsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  /**
   * Reads the reply, starting at the top-level data object, into Data.
   */
  public override fun adapter(): Adapter<Data> = GetSubscriptionsQuery_ResponseAdapter.Data.obj()

  /**
   * Describes the "data" field and its selection tree so Apollo can walk the response, for example
   * when storing it in a normalized cache.
   */
  public override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.dortedex.acx.api.type.Query.type
      ).
      selections(GetSubscriptionsQuerySelections.__root).
      build()

  public data class Data(
    public val organization: Organization?,
  ) : Query.Data

  public data class Organization(
    public val eventSubscriptions: EventSubscriptions?,
  )

  public data class EventSubscriptions(
    public val subscriptions: List<Subscription>?,
  )

  /**
   * asPushEventSubscription is filled only when __typename matches PushEventSubscription, through
   * the document's inline fragment, and is null for other types.
   */
  public data class Subscription(
    public val __typename: String,
    public val asPushEventSubscription: AsPushEventSubscription?,
  )

  public data class AsPushEventSubscription(
    public val __typename: String,
    public val devices: List<Device>,
    public val subscriptionArn: Any,
    public val resourceArn: Any,
    public val eventTypes: List<Any>,
    public val unsubscribeLink: String,
  )

  public data class Device(
    public val application: String,
    public val deviceToken: String,
    public val platform: PushPlatform,
  )

  public companion object {
    public const val OPERATION_ID: String =
        "a15e9dda9d521c7d61d2809c4b8cc8754efd98921c82699b4fc7f21d1ed71037"

    /**
     * Splitting "$" + "orgArn" keeps Kotlin from reading $orgArn as a string template.
     */
    public val OPERATION_DOCUMENT: String
      get() =
        "query getSubscriptions($" + "orgArn: Arn!) { organization(organizationArn: $" + "orgArn) { eventSubscriptions { subscriptions { __typename ... on PushEventSubscription { devices { application deviceToken platform } subscriptionArn resourceArn eventTypes unsubscribeLink } } } } }"

    public const val OPERATION_NAME: String = "getSubscriptions"
  }
}
