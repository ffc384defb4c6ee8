package com.dortedex.acs.remote.notificationservice.api

import com.dortedex.acs.remote.notificationservice.model.SubscribeToSenderEventsBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The cloud web service's notification calls (signed with the OAuth authorization header): a push
 * token subscribes to a sender's (a remote system's) event types.
 */
internal interface AccWsApi {
    @PUT("Notifications/{senderId}/subscribers")
    fun subscribeToSenderEvents(
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") authorization: String,
        @Path("senderId") senderId: String,
        @Body body: SubscribeToSenderEventsBody
    ): Call<ResponseBody>
}
