/*
 * Creates push event subscriptions for a device and lists an organization's existing subscriptions
 * through a GraphQL API, using Apollo clients. Both methods build a client scoped to an
 * organization node, run the operation on the injected dispatcher, and turn transport exceptions,
 * GraphQL errors and missing data into IOResult.Error values carrying a message. Subscribing is
 * strict: any missing field in the reply fails the whole call. Listing is lenient: it substitutes
 * placeholder strings and skips entries that are not push subscriptions. Each call creates its own
 * client, so the two methods share no state and can be called in any order.
 */
package com.dortedex.acx.push.api

import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import com.dortedex.acx.ACXArn
import com.dortedex.acx.api.CreatePushEventSubscriptionMutation
import com.dortedex.acx.api.GetSubscriptionsQuery
import com.dortedex.acx.api.type.CreatePushEventSubscriptionInput
import com.dortedex.acx.api.type.PushPlatform
import com.dortedex.acx.apollo.ACXApolloClientFactory
import com.dortedex.acx.push.model.EventSubscriptionDevice
import com.dortedex.acx.push.model.EventSubscriptionResponse
import com.dortedex.lib.log.AxisLog
import com.dortedex.model.valueobject.IOResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The dispatcher is a constructor parameter so a caller, such as a test, can replace
 * Dispatchers.IO for the network calls.
 */
class PushSubscriptionService(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    companion object {
        /**
         * Sent as the application field of every subscription this service creates.
         */
        private const val APPLICATION_NAME = "ACSPro"
    }

    /**
     * Returns Success only when the reply carries a subscription with a string subscriptionArn, a
     * string resourceArn, at least one string event type and at least one device. Otherwise it
     * returns Error with the first failure found.
     */
    suspend fun subscribeToPushEvents(
        deviceToken: String,
        organizationId: String,
        arn: ACXArn,
        eventTypes: List<String>
    ): IOResult<String, EventSubscriptionResponse> {
        val errorMessage = "Failed to subscribe to push events"
        AxisLog.d("Subscribing to push events for arn ${arn.rawValue()}")

        // The client is scoped by the organizationId argument, while getSubscriptions derives its
        // scope from the organization ARN's orgNodeId instead.
        val nodeScope = ACXApolloClientFactory.NodeScope(organizationId)
        val apolloClient = ACXApolloClientFactory.create(nodeScope)

        // The platform is always FCM, and resourceArn is the same raw ARN string that was logged
        // above.
        val input = CreatePushEventSubscriptionInput(
            application = APPLICATION_NAME,
            deviceToken = deviceToken,
            eventTypes = eventTypes,
            platform = PushPlatform.FCM,
            resourceArn = arn.rawValue()
        )
        // ApolloHttpException is handled before the general ApolloException so that the HTTP
        // status code is logged. Both handlers fall back to the default message when the exception
        // has none.
        val response = try {
            withContext(ioDispatcher) {
                apolloClient
                    .mutation(CreatePushEventSubscriptionMutation(input = input))
                    .execute()
            }
        } catch (e: ApolloHttpException) {
            AxisLog.e("Failed to subscribe to push events. Code: ${e.statusCode}, message: ${e.message}", e)
            return IOResult.Error(e.message ?: errorMessage)
        } catch (e: ApolloException) {
            AxisLog.e("Failed to subscribe to push events", e)
            return IOResult.Error(e.message ?: errorMessage)
        }

        AxisLog.d("Got response when subscribing to push events")

        // Any non-null errors list fails the call, even if data is also present. The messages are
        // joined with the default ", " separator, so errors "A" and "B" give "A, B".
        response.errors?.let { errors ->
            val errorMessages = errors.joinToString { it.message }
            AxisLog.e("Error when subscribing to push events: $errorMessages")
            return IOResult.Error(errorMessages)
        }

        val data = response.data

        if (data == null) {
            AxisLog.e("The response when subscribing to push events contained no data")
            return IOResult.Error("The response when subscribing contained no data")
        }

        // A null createPushEventSubscription and a null subscription both end in the same error.
        val responseSubscription = data.createPushEventSubscription?.subscription

        if (responseSubscription == null) {
            AxisLog.e("The data when creating subscription contained no subscription")
            return IOResult.Error("The data when subscribing contained no subscriptions")
        }

        // Each elvis return leaves the function before the response object is built. For
        // eventTypes, elements that are not strings are dropped, so a list holding no strings
        // becomes empty and fails. Devices are copied field by field, with the platform enum
        // reduced to its raw value.
        val subscriptionResponse = EventSubscriptionResponse(
            subscriptionArn = responseSubscription.subscriptionArn as? String ?: return IOResult.Error("No 'subscriptionArn' received when subscribing"),
            resourceArn = responseSubscription.resourceArn as? String ?: return IOResult.Error("No 'resourceArn' received when subscribing"),
            eventTypes = responseSubscription.eventTypes.mapNotNull { eventType ->
                eventType as? String
            }.takeIf { eventTypes -> eventTypes.isNotEmpty() } ?: return IOResult.Error("No 'eventTypes' received when subscribing"),
            devices = responseSubscription.devices.map { device ->
                EventSubscriptionDevice(
                    deviceToken = device.deviceToken,
                    platform = device.platform.rawValue,
                    application = device.application
                )
            }.takeIf { devices -> devices.isNotEmpty() } ?: return IOResult.Error("No 'devices' received when subscribing"),
            unsubscribeLink = responseSubscription.unsubscribeLink,
        )

        AxisLog.d("Success")

        return IOResult.Success(subscriptionResponse)
    }

    /**
     * Queries by the organization's raw ARN. A null organization, eventSubscriptions or
     * subscriptions list yields Success with an empty list rather than an error.
     */
    suspend fun getSubscriptions(
        arn: ACXArn.Organization
    ): IOResult<String, List<EventSubscriptionResponse>> {
        val defaultErrorMessage = "Failed to get subscriptions"

        val nodeScope = ACXApolloClientFactory.NodeScope(arn.orgNodeId)
        val apolloClient = ACXApolloClientFactory.create(nodeScope)

        val apiResponse = try {
            withContext(ioDispatcher) {
                apolloClient
                    .query(GetSubscriptionsQuery(orgArn = arn.rawValue()))
                    .execute()
            }
        } catch (e: ApolloHttpException) {
            AxisLog.e("Failed to get subscriptions: ${e.statusCode}, ${e.message}", e)
            return IOResult.Error(e.message ?: defaultErrorMessage)
        } catch (e: ApolloException) {
            AxisLog.e("Failed to get subscriptions", e)
            return IOResult.Error(e.message ?: defaultErrorMessage)
        }

        apiResponse.errors?.let { errors ->
            val errorMessage = errors.joinToString { it.message }
            AxisLog.e("Error when getting subscriptions: $errorMessage")
            return IOResult.Error(errorMessage)
        }

        val data = apiResponse.data

        if (data == null) {
            AxisLog.e("The response when subscribing to push events contained no data")
            return IOResult.Error("The response when querying subscriptions contained no data")
        }

        // mapNotNull drops items whose asPushEventSubscription is null, so only push subscriptions
        // are returned. Non-string values become placeholder text instead of failing the call,
        // which differs from the strict checks in subscribeToPushEvents.
        val subscriptions: List<EventSubscriptionResponse> = data.organization?.eventSubscriptions?.subscriptions?.mapNotNull { subscriptionItem: GetSubscriptionsQuery.Subscription ->

            val asPushEventSubscription = subscriptionItem.asPushEventSubscription
            asPushEventSubscription?.let {
                EventSubscriptionResponse(
                    subscriptionArn = asPushEventSubscription.subscriptionArn as? String ?: "Invalid subscriptionArn",
                    resourceArn = asPushEventSubscription.resourceArn as? String ?: "Invalid resourceArn",
                    eventTypes = asPushEventSubscription.eventTypes.map { (it as? String) ?: "Invalid event type" },
                    devices = asPushEventSubscription.devices.map { device ->
                        EventSubscriptionDevice(
                            deviceToken = device.deviceToken,
                            platform = device.platform.rawValue,
                            application = device.application,
                        )
                    },
                    unsubscribeLink = asPushEventSubscription.unsubscribeLink
                )
            }

        } ?: return IOResult.Success(emptyList())

        return IOResult.Success(subscriptions)
    }
}
