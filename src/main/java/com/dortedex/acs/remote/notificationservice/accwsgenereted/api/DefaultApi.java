package com.dortedex.acs.remote.notificationservice.accwsgenereted.api;

import com.dortedex.acs.remote.notificationservice.accwsgenereted.model.ApplicationInstance;
import com.dortedex.acs.remote.notificationservice.accwsgenereted.model.Subscription;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Retrofit endpoints of the notification service. Paths are resolved against the client's base
 * URL. User-Agent and Authorization are passed on every call. Call<Void> means only the HTTP
 * status carries the result. The PUT calls send their model as the serialized body, and the DELETE
 * calls put senderId and eventType in the path, where Retrofit URL-encodes them.
 */
public interface DefaultApi {
  /**
   * Adds an application instance as a subscription destination.
   *
   * @param userAgent the user agent
   * @param authorization the authorization
   * @param applicationInstance The application instance to register.
   * @return Call&lt;Void&gt;
   */
  @PUT("Notifications/application-instances")
  Call<Void> notificationsApplicationInstancesPut(
    @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body ApplicationInstance applicationInstance);

  
  /**
   * Creates a subscription for events from a certain source.
   *
   * @param userAgent the user agent
   * @param authorization the authorization
   * @param subscription The subscription to add.
   * @return Call&lt;Void&gt;
   */
  @PUT("Notifications/subscriptions")
  Call<Void> notificationsSubscriptionsPut(
    @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body Subscription subscription);

  
  /**
   * Removes the subscriptions from a specified device.
   *
   * @param userAgent the user agent
   * @param authorization the authorization
   * @param senderId The device identifier, i.e. its serial no.
   * @return Call&lt;Void&gt;
   */
  @DELETE("Notifications/subscriptions/{senderId}")
  Call<Void> notificationsSubscriptionsSenderIdDelete(
    @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Path("senderId") String senderId);

  
  /**
   * Removes the subscription from a specified device, specified by the event type.
   *
   * @param userAgent the user agent
   * @param authorization the authorization
   * @param senderId The device identifier, i.e. its serial no.
   * @param eventType The event type.
   * @return Call&lt;Void&gt;
   */
  @DELETE("Notifications/subscriptions/{senderId}/{eventType}")
  Call<Void> notificationsSubscriptionsSenderIdEventTypeDelete(
    @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Path("senderId") String senderId, @Path("eventType") String eventType);

  
}
