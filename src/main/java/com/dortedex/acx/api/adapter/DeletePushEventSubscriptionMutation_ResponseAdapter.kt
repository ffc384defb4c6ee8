/*
 * Converts the JSON response of the subscription-deletion mutation into
 * DeletePushEventSubscriptionMutation.Data and back, in two levels: Data holds one
 * DeleteEventSubscription, which carries only an untyped arn. Each fromJson matches field names
 * against its RESPONSE_NAMES and builds the value once no listed field is left. Each toJson writes
 * the same names in the same order.
 */
package com.dortedex.acx.api.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.dortedex.acx.api.DeletePushEventSubscriptionMutation

object DeletePushEventSubscriptionMutation_ResponseAdapter {
  object Data : Adapter<DeletePushEventSubscriptionMutation.Data> {
    val RESPONSE_NAMES: List<String> = listOf("deleteEventSubscription")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeletePushEventSubscriptionMutation.Data {
      var deleteEventSubscription: DeletePushEventSubscriptionMutation.DeleteEventSubscription? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // There is no nullable() here, unlike the create adapter, so the field must be a JSON
          // object. A null value fails inside obj(), and an absent one leaves the variable null
          // for the !! below.
          0 -> deleteEventSubscription = DeleteEventSubscription.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return DeletePushEventSubscriptionMutation.Data(
        deleteEventSubscription = deleteEventSubscription!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DeletePushEventSubscriptionMutation.Data) {
      writer.name("deleteEventSubscription")
      DeleteEventSubscription.obj().toJson(writer, customScalarAdapters, value.deleteEventSubscription)
    }
  }

  object DeleteEventSubscription : Adapter<DeletePushEventSubscriptionMutation.DeleteEventSubscription> {
    val RESPONSE_NAMES: List<String> = listOf("arn")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeletePushEventSubscriptionMutation.DeleteEventSubscription {
      var arn: Any? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The arn is read with AnyAdapter, so it is kept as whatever JSON value arrives and
          // written back the same way by toJson.
          0 -> arn = AnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // arn!! throws when the object had no arn field, so a DeleteEventSubscription always carries
      // a value.
      return DeletePushEventSubscriptionMutation.DeleteEventSubscription(
        arn = arn!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DeletePushEventSubscriptionMutation.DeleteEventSubscription) {
      writer.name("arn")
      AnyAdapter.toJson(writer, customScalarAdapters, value.arn)
    }
  }
}
