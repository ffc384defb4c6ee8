/*
 * Declares the Retrofit endpoints for registering application instances and adding or deleting
 * subscriptions. Each method takes User-Agent and Authorization header values and returns a Call
 * with no response body. The paths are relative, so they resolve against the client's base URL,
 * which ends in the API version and a slash. For an endpoint E, the subscription PUT goes to
 * E/1.0/Notifications/subscriptions. The PUT methods send a model object as the body, and the
 * DELETE methods place the sender id, and optionally the event type, into path segments.
 */
package com.dortedex.acs.accws.generated.api;

import com.dortedex.acs.accws.generated.model.ApplicationInstance;
import com.dortedex.acs.accws.generated.model.Subscription;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DefaultApi {
  
  @PUT("Notifications/application-instances")
  Call<Void> notificationsApplicationInstancesPut(@Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body ApplicationInstance body);
  

  @PUT("Notifications/subscriptions")
  Call<Void> notificationsSubscriptionsPut(@Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body Subscription body);
  

  @DELETE("Notifications/subscriptions/{senderId}")
  Call<Void> notificationsSubscriptionsSenderIdDelete(@Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Path("senderId") String senderId);
  

  @DELETE("Notifications/subscriptions/{senderId}/{eventType}")
  Call<Void> notificationsSubscriptionsSenderIdEventTypeDelete(@Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Path("senderId") String senderId, @Path("eventType") String eventType);
  
}
