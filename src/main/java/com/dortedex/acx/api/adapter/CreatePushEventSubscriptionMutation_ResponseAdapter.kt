/*
 * Converts the JSON response of the push-subscription-creation mutation into nested Kotlin objects
 * and back, with one adapter per level: Data holds CreatePushEventSubscription, which holds
 * Subscription, which holds a list of Device. Each fromJson walks the fields of one JSON object
 * and hands nested objects to the next adapter through obj(). It builds the value once no listed
 * field is left. Each toJson mirrors this, writing every name before its value. The adapters keep
 * no state, so one instance serves every call.
 */
package com.dortedex.acx.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.CreatePushEventSubscriptionMutation
import com.dortedex.acx.api.type.PushPlatform
import com.dortedex.acx.api.type.adapter.PushPlatform_ResponseAdapter

object CreatePushEventSubscriptionMutation_ResponseAdapter {
  object Data : Adapter<CreatePushEventSubscriptionMutation.Data> {
    /**
     * Position in this list is the index that selectName returns, so the when branches below must
     * stay in step with it.
     */
    val RESPONSE_NAMES: List<String> = listOf("createPushEventSubscription")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreatePushEventSubscriptionMutation.Data {
      var createPushEventSubscription: CreatePushEventSubscriptionMutation.CreatePushEventSubscription? = null
      // Fields may arrive in any order because each is matched by its index, and a repeated field
      // overwrites the earlier value. The loop ends on a result outside the list, which the reader
      // gives once no listed field is left.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps the nested adapter with beginObject and endObject, and nullable() turns a
          // JSON null here into a null field instead of a failure.
          0 -> createPushEventSubscription = CreatePushEventSubscription.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return CreatePushEventSubscriptionMutation.Data(
        createPushEventSubscription = createPushEventSubscription
      )
    }

    /**
     * Writes only the field name and value; the enclosing object braces are not written by this
     * method.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreatePushEventSubscriptionMutation.Data) {
      writer.name("createPushEventSubscription")
      CreatePushEventSubscription.obj().nullable().toJson(writer, customScalarAdapters, value.createPushEventSubscription)
    }
  }

  object CreatePushEventSubscription : Adapter<CreatePushEventSubscriptionMutation.CreatePushEventSubscription> {
    val RESPONSE_NAMES: List<String> = listOf("subscription")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreatePushEventSubscriptionMutation.CreatePushEventSubscription {
      var subscription: CreatePushEventSubscriptionMutation.Subscription? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // This follows the same pattern one level down: a missing or null subscription leaves
          // the field null rather than failing.
          0 -> subscription = Subscription.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return CreatePushEventSubscriptionMutation.CreatePushEventSubscription(
        subscription = subscription
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreatePushEventSubscriptionMutation.CreatePushEventSubscription) {
      writer.name("subscription")
      Subscription.obj().nullable().toJson(writer, customScalarAdapters, value.subscription)
    }
  }

  object Subscription : Adapter<CreatePushEventSubscriptionMutation.Subscription> {
    /**
     * There are five fields with indexes 0 to 4. For example, the JSON name "eventTypes" yields 3
     * and is read as a list of untyped values.
     */
    val RESPONSE_NAMES: List<String> = listOf("devices", "subscriptionArn", "resourceArn", "eventTypes", "unsubscribeLink")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreatePushEventSubscriptionMutation.Subscription {
      var devices: List<CreatePushEventSubscriptionMutation.Device>? = null
      // The ARNs are kept as untyped values from AnyAdapter, so whatever JSON shape arrives is
      // stored without conversion.
      var subscriptionArn: Any? = null
      var resourceArn: Any? = null
      var eventTypes: List<Any>? = null
      var unsubscribeLink: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> devices = Device.obj().list().fromJson(reader, customScalarAdapters)
          1 -> subscriptionArn = AnyAdapter.fromJson(reader, customScalarAdapters)
          2 -> resourceArn = AnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> eventTypes = AnyAdapter.list().fromJson(reader, customScalarAdapters)
          4 -> unsubscribeLink = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Every field here is required. If any of the five was absent from the object, its variable
      // is still null and the !! throws a NullPointerException, which aborts the whole parse.
      return CreatePushEventSubscriptionMutation.Subscription(
        devices = devices!!,
        subscriptionArn = subscriptionArn!!,
        resourceArn = resourceArn!!,
        eventTypes = eventTypes!!,
        unsubscribeLink = unsubscribeLink!!
      )
    }

    /**
     * Fields are written in the fixed order of RESPONSE_NAMES, whatever order they were read in.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreatePushEventSubscriptionMutation.Subscription) {
      writer.name("devices")
      Device.obj().list().toJson(writer, customScalarAdapters, value.devices)

      writer.name("subscriptionArn")
      AnyAdapter.toJson(writer, customScalarAdapters, value.subscriptionArn)

      writer.name("resourceArn")
      AnyAdapter.toJson(writer, customScalarAdapters, value.resourceArn)

      writer.name("eventTypes")
      NullableAnyAdapter.list().toJson(writer, customScalarAdapters, value.eventTypes)

      writer.name("unsubscribeLink")
      StringAdapter.toJson(writer, customScalarAdapters, value.unsubscribeLink)
    }
  }

  object Device : Adapter<CreatePushEventSubscriptionMutation.Device> {
    val RESPONSE_NAMES: List<String> = listOf("application", "deviceToken", "platform")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreatePushEventSubscriptionMutation.Device {
      var application: String? = null
      var deviceToken: String? = null
      // Filled by PushPlatform_ResponseAdapter, which maps the JSON value to the PushPlatform
      // type.
      var platform: PushPlatform? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> application = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> deviceToken = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> platform = PushPlatform_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // application, deviceToken and platform must all be present. A device missing its
      // deviceToken makes this throw instead of producing a partial Device.
      return CreatePushEventSubscriptionMutation.Device(
        application = application!!,
        deviceToken = deviceToken!!,
        platform = platform!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreatePushEventSubscriptionMutation.Device) {
      writer.name("application")
      StringAdapter.toJson(writer, customScalarAdapters, value.application)

      writer.name("deviceToken")
      StringAdapter.toJson(writer, customScalarAdapters, value.deviceToken)

      writer.name("platform")
      PushPlatform_ResponseAdapter.toJson(writer, customScalarAdapters, value.platform)
    }
  }
}
