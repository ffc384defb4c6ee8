/*
 * Reads and writes the JSON of a subscriptions query response, with one adapter per level: data,
 * organization, eventSubscriptions, a list of subscriptions, and, for each push subscription, its
 * devices. Each fromJson loops over selectName against its own RESPONSE_NAMES, dispatches by
 * index, and stops once selectName reports no more known names. Each toJson writes the same keys
 * in a fixed order. Levels that may be absent go through nullable(), so a JSON null ends that
 * branch. Subscription elements are read buffered, so the reader can rewind and parse one a second
 * time as the push fragment when its __typename matches.
 */
package com.dortedex.acx.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.possibleTypes
import com.dortedex.acx.api.GetSubscriptionsQuery
import com.dortedex.acx.api.type.PushPlatform
import com.dortedex.acx.api.type.adapter.PushPlatform_ResponseAdapter

object GetSubscriptionsQuery_ResponseAdapter {
  /**
   * Top-level adapter; its only field is the organization, which may be null.
   */
  object Data : Adapter<GetSubscriptionsQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetSubscriptionsQuery.Data {
      // Stays null whether the key is missing or its value is JSON null, so both cases give a null
      // organization.
      var _organization: GetSubscriptionsQuery.Organization? = null
      while(true) {
        // selectName returns the position of the matched key in RESPONSE_NAMES and skips keys that
        // are not listed. It returns -1 at the end of the object, which falls to else and ends the
        // loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _organization =
              GetSubscriptionsQuery_ResponseAdapter.Organization.obj().nullable()
              .fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetSubscriptionsQuery.Data(
        organization = _organization
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetSubscriptionsQuery.Data,
    ) {
      // The key is always written. A null organization comes out as JSON null through the nullable
      // wrapper.
      writer.name("organization")
      GetSubscriptionsQuery_ResponseAdapter.Organization.obj().nullable()
          .toJson(writer, customScalarAdapters, value.organization)
    }

    /**
     * The when branches above match keys by their position in this list, so reordering it changes
     * which branch reads which field.
     */
    val RESPONSE_NAMES: List<String> = listOf("organization")
  }

  /**
   * Same pattern one level down: the organization holds only the optional eventSubscriptions
   * object.
   */
  object Organization : Adapter<GetSubscriptionsQuery.Organization> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetSubscriptionsQuery.Organization {
      var _eventSubscriptions: GetSubscriptionsQuery.EventSubscriptions? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _eventSubscriptions =
              GetSubscriptionsQuery_ResponseAdapter.EventSubscriptions.obj().nullable()
              .fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetSubscriptionsQuery.Organization(
        eventSubscriptions = _eventSubscriptions
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetSubscriptionsQuery.Organization,
    ) {
      writer.name("eventSubscriptions")
      GetSubscriptionsQuery_ResponseAdapter.EventSubscriptions.obj().nullable()
          .toJson(writer, customScalarAdapters, value.eventSubscriptions)
    }

    val RESPONSE_NAMES: List<String> = listOf("eventSubscriptions")
  }

  /**
   * Holds the optional list of subscriptions. The list may be null, but the elements inside it may
   * not.
   */
  object EventSubscriptions : Adapter<GetSubscriptionsQuery.EventSubscriptions> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetSubscriptionsQuery.EventSubscriptions {
      var _subscriptions: List<GetSubscriptionsQuery.Subscription>? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers each list element so that Subscription.fromJson can rewind within
          // it. Plain obj() would stream the element once, and the rewind would have nothing to go
          // back to.
          0 -> _subscriptions =
              GetSubscriptionsQuery_ResponseAdapter.Subscription.obj(true).list().nullable()
              .fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetSubscriptionsQuery.EventSubscriptions(
        subscriptions = _subscriptions
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetSubscriptionsQuery.EventSubscriptions,
    ) {
      writer.name("subscriptions")
      GetSubscriptionsQuery_ResponseAdapter.Subscription.obj(true).list().nullable()
          .toJson(writer, customScalarAdapters, value.subscriptions)
    }

    val RESPONSE_NAMES: List<String> = listOf("subscriptions")
  }

  /**
   * Reads only __typename in a first pass, then decides whether the same element also carries the
   * push fragment.
   */
  object Subscription : Adapter<GetSubscriptionsQuery.Subscription> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetSubscriptionsQuery.Subscription {
      var __typename: String? = null
      var get_asPushEventSubscription: GetSubscriptionsQuery.AsPushEventSubscription? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A subscription element without __typename stops parsing here with IllegalStateException
      // instead of producing a partial object.
      check(__typename != null) {
        "__typename was not found"
      }
      // Re-read the same object as the fragment when the typename matches
      if (possibleTypes("PushEventSubscription").evaluate(
              customScalarAdapters.adapterContext.variables(),
              __typename, customScalarAdapters.adapterContext, null
          )
      ) {
        // Because the reader was rewound, the fields already consumed in the first pass are
        // available again to AsPushEventSubscription.fromJson.
        reader.rewind()
        get_asPushEventSubscription =
            AsPushEventSubscription.fromJson(reader, customScalarAdapters)
      }
      // For any other typename, asPushEventSubscription stays null and the element's other fields
      // are not kept.
      return GetSubscriptionsQuery.Subscription(
        __typename = __typename!!,
        asPushEventSubscription = get_asPushEventSubscription
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetSubscriptionsQuery.Subscription,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment's fields are written into the same JSON object rather than under a nested
      // key, matching the way fromJson read them.
      if (value.asPushEventSubscription != null) {
        AsPushEventSubscription.toJson(writer, customScalarAdapters,
            value.asPushEventSubscription)
      }
    }

    val RESPONSE_NAMES: List<String> = listOf("__typename")
  }

  /**
   * Parses a subscription whose __typename matched PushEventSubscription. It sees the whole
   * element again, including __typename.
   */
  object AsPushEventSubscription : Adapter<GetSubscriptionsQuery.AsPushEventSubscription> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetSubscriptionsQuery.AsPushEventSubscription {
      var _typename: String? = null
      var _devices: List<GetSubscriptionsQuery.Device>? = null
      var _subscriptionArn: Any? = null
      var _resourceArn: Any? = null
      var _eventTypes: List<Any>? = null
      var _unsubscribeLink: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          // devices has no nullable() wrapper, so a JSON null here is not turned into a null list.
          // Each device is a plain unbuffered object.
          1 -> _devices =
              GetSubscriptionsQuery_ResponseAdapter.Device.obj().list()
              .fromJson(reader, customScalarAdapters)
          // subscriptionArn, resourceArn and eventTypes are untyped values read by AnyAdapter, so
          // their runtime type follows the JSON: a string stays a String, and a nested object
          // becomes a Map.
          2 -> _subscriptionArn = AnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> _resourceArn = AnyAdapter.fromJson(reader, customScalarAdapters)
          4 -> _eventTypes = AnyAdapter.list().fromJson(reader,
              customScalarAdapters)
          5 -> _unsubscribeLink = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Every field is required. If any key never appeared, for example unsubscribeLink, the
      // matching !! throws NullPointerException and the whole response fails to parse.
      return GetSubscriptionsQuery.AsPushEventSubscription(
        __typename = _typename!!,
        devices = _devices!!,
        subscriptionArn = _subscriptionArn!!,
        resourceArn = _resourceArn!!,
        eventTypes = _eventTypes!!,
        unsubscribeLink = _unsubscribeLink!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetSubscriptionsQuery.AsPushEventSubscription,
    ) {
      // Writes the six keys in the same order as RESPONSE_NAMES, with no null handling, because
      // every property is non-null by this point.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("devices")
      GetSubscriptionsQuery_ResponseAdapter.Device.obj().list()
          .toJson(writer, customScalarAdapters, value.devices)
      writer.name("subscriptionArn")
      AnyAdapter.toJson(writer, customScalarAdapters, value.subscriptionArn)
      writer.name("resourceArn")
      AnyAdapter.toJson(writer, customScalarAdapters, value.resourceArn)
      writer.name("eventTypes")
      AnyAdapter.list().toJson(writer, customScalarAdapters, value.eventTypes)
      writer.name("unsubscribeLink")
      StringAdapter.toJson(writer, customScalarAdapters, value.unsubscribeLink)
    }

    val RESPONSE_NAMES: List<String> = listOf("__typename", "devices", "subscriptionArn",
        "resourceArn", "eventTypes", "unsubscribeLink")
  }

  /**
   * One device entry of a push subscription: application, deviceToken and platform, all required.
   */
  object Device : Adapter<GetSubscriptionsQuery.Device> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetSubscriptionsQuery.Device {
      var _application: String? = null
      var _deviceToken: String? = null
      var _platform: PushPlatform? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _application = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _deviceToken = StringAdapter.fromJson(reader, customScalarAdapters)
          // The platform value is decoded by PushPlatform_ResponseAdapter into the PushPlatform
          // type rather than kept as a raw string.
          2 -> _platform =
              PushPlatform_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // As with the fragment, a device missing any of the three keys fails with
      // NullPointerException at the matching !!.
      return GetSubscriptionsQuery.Device(
        application = _application!!,
        deviceToken = _deviceToken!!,
        platform = _platform!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetSubscriptionsQuery.Device,
    ) {
      writer.name("application")
      StringAdapter.toJson(writer, customScalarAdapters, value.application)
      writer.name("deviceToken")
      StringAdapter.toJson(writer, customScalarAdapters, value.deviceToken)
      writer.name("platform")
      PushPlatform_ResponseAdapter.toJson(writer, customScalarAdapters, value.platform)
    }

    /**
     * Positions 0 to 2 correspond to the branches in fromJson; for example, a "platform" key
     * selects index 2.
     */
    val RESPONSE_NAMES: List<String> = listOf("application", "deviceToken", "platform")
  }
}
