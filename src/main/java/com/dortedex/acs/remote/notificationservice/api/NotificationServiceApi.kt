package com.dortedex.acs.remote.notificationservice.api

import com.dortedex.acs.remote.notificationservice.model.DeleteApplicationInstanceBody
import com.dortedex.acs.remote.notificationservice.model.UnsubscribeFromSenderEventsBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * The notification service's own calls, which need no authorization: a push token unsubscribes from
 * a sender's event types, and the app instance (its token) is removed.
 */
internal interface NotificationServiceApi {
    @HTTP(method = "DELETE", path = "Notifications/{senderId}/subscribers", hasBody = true)
    fun unsubscribeFromSenderEvents(
        @Header("User-Agent") userAgent: String,
        @Path("senderId") senderId: String,
        @Body body: UnsubscribeFromSenderEventsBody
    ): Call<ResponseBody>

    @HTTP(method = "DELETE", path = "Notifications/application-instances", hasBody = true)
    fun applicationInstancesDelete(
        @Header("User-Agent") userAgent: String,
        @Body body: DeleteApplicationInstanceBody
    ): Call<ResponseBody>
}
