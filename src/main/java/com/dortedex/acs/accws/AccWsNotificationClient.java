package com.dortedex.acs.accws;

import android.net.Uri;
import android.text.format.DateUtils;

import com.dortedex.acs.accws.exceptions.AccWSNotificationsUnauthorizedException;
import com.dortedex.acs.accws.exceptions.AccWsNotificationsException;
import com.dortedex.acs.accws.exceptions.AccWsNotificationsInvalidRequestException;
import com.dortedex.acs.accws.exceptions.AccWsNotificationsNoContactException;
import com.dortedex.acs.accws.generated.api.DefaultApi;
import com.dortedex.acs.accws.generated.model.ApplicationInstance;
import com.dortedex.acs.accws.generated.model.Subscription;
import com.dortedex.lib.http.retrofit.ApiServiceFactory;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

/**
 * Sends application-instance and subscription requests to the notification REST service. Each call
 * signs the full request URL through authHelper, then runs synchronously, so it blocks the calling
 * thread for up to the request timeout.
 */
public class AccWsNotificationClient {

    /**
     * System.getProperty returns null when the property is unset, and the value is passed on as
     * the User-Agent header as it is.
     */
    private static final String USER_AGENT = System.getProperty("http.agent");

    /**
     * 30 seconds, handed to ApiServiceFactory as the request timeout.
     */
    private static final long REQUEST_TIMEOUT_MILLIS = 30 * DateUtils.SECOND_IN_MILLIS;

    // Format: <endpoint> "/" <version> "/"
    private static final String END_POINT_WITH_API_VERSION_FORMAT = "%s/%s/";
    /**
     * Combined with the endpoint by createEndpointWithApiVersion, e.g. "srv" becomes "srv/1.0/".
     */
    private static final String API_VERSION = "1.0";

    /**
     * Must equal the path in DefaultApi's annotation so that the signed URL and the requested URL
     * are the same.
     */
    private static final String APPLICATION_INSTANCES_PUT_URL = "Notifications/application-instances";
    private static final String SUBSCRIPTIONS_URL = "Notifications/subscriptions";

    private final NotificationAuthorizationHelper authHelper;

    public AccWsNotificationClient(NotificationAuthorizationHelper authHelper) {
        this.authHelper = authHelper;
    }

    /**
     * Registers an application for a specific device.
     *
     * @param endpoint AXIS camera station's end point.
     * @param registrationToken Consumer provided registration token for the specific client
     *                          application on the specific device.
     * @param applicationId Consumer provided application identifier. It can for instance describe
     *                      what the application is and what the OS is. APP_ANDROID_PROD
     * @throws AccWsNotificationsNoContactException When failing to reach the REST-web service
     *                                             device.
     * @throws AccWSNotificationsUnauthorizedException When getting a response that the
     *                                                 authorization is not valid on the
     *                                                 REST-web service device
     * @throws AccWsNotificationsInvalidRequestException When getting a response that the
     *                                                   request is not valid.
     */
    public Void registerApplicationInstance(String endpoint, String registrationToken, String applicationId)
            throws AccWsNotificationsException {

        // An endpoint ending in '/' throws IllegalArgumentException here, and that exception is
        // unchecked and not wrapped.
        String authorization = generateAuthorization(endpoint, APPLICATION_INSTANCES_PUT_URL, HttpMethod.PUT);
        ApplicationInstance instance = new ApplicationInstance();
        instance.setApplicationType(applicationId);
        instance.setConsumerToken(registrationToken);

        // Success returns null because the generated call type is Void.
        return executeCall(
                createNotificationService(endpoint)
                        .notificationsApplicationInstancesPut(USER_AGENT, authorization, instance)
        );
    }

    /**
     * Registers a subscription for a senderId and eventType location for a specific device.
     *
     * @param endpoint AXIS camera station's end point.
     * @param senderId Serial number of a device in the system.
     * @param eventType Type of notification
     * @throws AccWsNotificationsNoContactException When failing to reach the REST-web service
     *                                             device.
     * @throws AccWSNotificationsUnauthorizedException When getting a response that the
     *                                                 authorization is not valid on the
     *                                                 REST-web service device
     * @throws AccWsNotificationsInvalidRequestException When getting a response that the
     *                                                   request is not valid.
     */
    public Void registerSubscription(String endpoint, String eventType, String senderId)
            throws AccWsNotificationsException {

        String authorization = generateAuthorization(endpoint, SUBSCRIPTIONS_URL, HttpMethod.PUT);
        Subscription subscription = new Subscription();
        subscription.setEventType(eventType);
        subscription.setSenderId(senderId);

        return executeCall(
                createNotificationService(endpoint)
                        .notificationsSubscriptionsPut(USER_AGENT, authorization, subscription)
        );
    }

    /**
     * Delete an event subscription for a sender and a specific event type.
     *
     * @param endpoint AXIS camera station's end point.
     * @param senderId A sender identifier on the device that sent the event.
     * @param eventType The type of event.
     * @throws AccWsNotificationsNoContactException When failing to reach the REST-web service
     *                                             device.
     * @throws AccWSNotificationsUnauthorizedException When getting a response that the
     *                                                 authorization is not valid on the
     *                                                 REST-web service device
     * @throws AccWsNotificationsInvalidRequestException When getting a response that the
     *                                                   request is not valid.
     */
    public Void unregisterSubscriptionForEventType(String endpoint, String senderId, String eventType)
            throws AccWsNotificationsException {

        // The segments must follow DefaultApi's template order, senderId then eventType, for the
        // signed URL to match the request.
        String authorization = generateAuthorization(endpoint, SUBSCRIPTIONS_URL, HttpMethod.DELETE, senderId, eventType);

        return executeCall(
                createNotificationService(endpoint)
                        .notificationsSubscriptionsSenderIdEventTypeDelete(USER_AGENT, authorization, senderId, eventType)
        );
    }

    /**
     * Delete an event subscription for a device.
     *
     * @param endpoint AXIS camera station's end point.
     * @param senderId A sender identifier on the device that sent the event.
     * @throws AccWsNotificationsNoContactException When failing to reach the REST-web service
     *                                             device.
     * @throws AccWSNotificationsUnauthorizedException When getting a response that the
     *                                                 authorization is not valid on the
     *                                                 REST-web service device
     * @throws AccWsNotificationsInvalidRequestException When getting a response that the
     *                                                   request is not valid.
     */
    public Void unregisterSubscription(String endpoint, String senderId) throws AccWsNotificationsException {

        String authorization = generateAuthorization(endpoint, SUBSCRIPTIONS_URL, HttpMethod.DELETE, senderId);

        return executeCall(
                createNotificationService(endpoint)
                        .notificationsSubscriptionsSenderIdDelete(USER_AGENT, authorization, senderId)
        );
    }


    /**
     * Builds the absolute URL the request will hit and has authHelper sign it with the method.
     * E.g. endpoint "srv", SUBSCRIPTIONS_URL and segments "S1", "E" give
     * "srv/1.0/Notifications/subscriptions/S1/E".
     */
    private String generateAuthorization(String endpoint, String paths, String httpMethod, String... pathSegments) {
        Uri.Builder uri = Uri.parse(createEndpointWithApiVersion(endpoint))
                .buildUpon()
                .appendEncodedPath(paths);

        // Segments are appended as given, treated as already percent-encoded.
        for (String seg : pathSegments) {
            uri.appendEncodedPath(seg);
        }

        String url = uri.build().toString();

        return authHelper.generateAuthorization(url, httpMethod);
    }

    /**
     * Transport failures become NoContact exceptions and non-2xx statuses become typed exceptions.
     * A successful response returns its body.
     */
    private <T> T executeCall(Call<T> call) throws AccWsNotificationsException {
        Response<T> response;

        try {
            response = call.execute();
        }
        catch (IOException ex) {
            throw new AccWsNotificationsNoContactException(ex);
        }

        if (response.isSuccessful()) {
            return response.body();
        }
        else {
            throwExceptionFromResponseCode(response);
            // Never reached, because the call above always throws. The return only satisfies the
            // compiler.
            return null;
        }
    }

    /**
     * Maps the status to an exception: 400 is invalid request, 401 and 403 are unauthorized, and
     * any other code is the base type. This method always throws.
     */
    private void throwExceptionFromResponseCode(Response response) throws AccWsNotificationsException {
        int code = response.code();
        String message = response.message();

        switch (code) {
            case HTTP_BAD_REQUEST:
                throw new AccWsNotificationsInvalidRequestException("Response message: " + message +
                        " and code: " + code);

            case HTTP_UNAUTHORIZED:
            case HTTP_FORBIDDEN:
                throw new AccWSNotificationsUnauthorizedException("Response message: " + message +
                        " and code: " + code);

            default:
                throw new AccWsNotificationsException("Response message: " + message +
                        " and code: " + code);
        }
    }

    private DefaultApi createNotificationService(String endpoint) {
        // A new service is built for every request and points at the same versioned base URL used
        // for signing.
        return ApiServiceFactory.createService(DefaultApi.class, createEndpointWithApiVersion(endpoint), REQUEST_TIMEOUT_MILLIS, true);
    }

    private String createEndpointWithApiVersion(String cloudEndpoint) {
        // A trailing '/' would put a double slash before the version, e.g. "srv//1.0/".
        if (cloudEndpoint.endsWith("/")) {
            throw new IllegalArgumentException("Provided endpoint should not end with: '/'");
        }
        return String.format(END_POINT_WITH_API_VERSION_FORMAT, cloudEndpoint, API_VERSION);
    }
}
