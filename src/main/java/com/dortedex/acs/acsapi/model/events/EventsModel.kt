/*
 * Gson maps an event's name, id and creation time as strings; only eventJsonData is nullable and
 * reassignable.
 */
package com.dortedex.acs.acsapi.model.events

import com.google.gson.annotations.SerializedName

data class EventsModel(
   @SerializedName("EventName") val eventName: String,
   @SerializedName("EventId") val eventId: String,
   @SerializedName("CreationTime") val creationTime: String,
   @SerializedName("EventJsonData") var eventJsonData: String?
)
