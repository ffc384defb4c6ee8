/*
 * OnsSubscriptionDataStore persists ONS subscriptions as a single OnsSubscriptions protobuf
 * message in the DataStore reached through context.onsSubscriptionDataStore. One shared instance
 * is bound lazily to the application context. Reads expose the stored list as a Flow of sets. Adds
 * and deletes go through updateData, which applies each transform as an atomic read-modify-write
 * on the current message.
 */
package com.dortedex.acs.remote.ons.bookkeeper

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStore
import com.dortedex.acs.application.BaseApplication
import com.dortedex.acs.remote.bookkeeper.OnsSubscription
import com.dortedex.acs.remote.bookkeeper.OnsSubscriptions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import java.io.IOException

@Suppress("BlockingMethodInNonBlockingContext")
class OnsSubscriptionDataStore private constructor(
    private val context: Context,
) {

    /**
     * Each access builds a new Flow. A read IOException becomes an empty default message, so
     * collectors see an empty set instead of an error. Converting the list to a set drops entries
     * that are equal in every field.
     */
    val allSubscriptions: Flow<Set<OnsSubscription>>
        get() = context.onsSubscriptionDataStore.data
            .catch { exception ->
                // dataStore.data throws an IOException when an error is encountered when reading data
                if (exception is IOException) {
                    emit(OnsSubscriptions.getDefaultInstance())
                } else {
                    throw exception
                }
            }
            .map { subscriptions -> subscriptions.onsSubscriptionList.toSet() }

    /**
     * The duplicate check uses full protobuf equality. A subscription that differs in any field,
     * such as a new unsubscribeLink, is appended as a separate entry.
     */
    suspend fun addSubscription(subscription: OnsSubscription) {
        context.onsSubscriptionDataStore.updateData { subscriptions ->
            val updatedSubscriptions = subscriptions.toBuilder()

            if (updatedSubscriptions.onsSubscriptionList.contains(subscription).not()) {
                updatedSubscriptions
                    .addOnsSubscription(subscription)
                    .build()
            } else {
                subscriptions
            }
        }
    }

    suspend fun deleteSubscription(subscription: OnsSubscription) {
        context.onsSubscriptionDataStore.updateData { subscriptions ->
            // Like "onsSubscriptionList", getters for repeated fields in the builder behave like those in the normal object
            val currentSubscriptions: List<OnsSubscription> =
                subscriptions.toBuilder().onsSubscriptionList
            // Kotlin's list minus drops only the first equal element. For example, [A, B, A] minus
            // A gives [B, A], and a missing subscription leaves the list as it was.
            val updatedSubscriptions = currentSubscriptions - subscription

            // The message is rebuilt by clearing the builder and re-adding the remaining
            // subscriptions.
            subscriptions.toBuilder()
                .clear()
                .addAllOnsSubscription(updatedSubscriptions)
                .build()
        }
    }

    companion object {
        /**
         * The instance is created on first access, so BaseApplication.context must be available by
         * then.
         */
        val instance by lazy { OnsSubscriptionDataStore(context = BaseApplication.context) }

        /**
         * This sets all five fields and is what BookkeeperSubscription.toOnsSubscription calls to
         * build its record.
         */
        fun createOnsSubscription(
            fcmToken: String,
            resourceArn: String,
            eventType: String,
            subscriptionArn: String,
            unsubscribeLink: String,
        ): OnsSubscription =
            OnsSubscription.newBuilder()
                .setFcmToken(fcmToken)
                .setResourceArn(resourceArn)
                .setSubscriptionArn(subscriptionArn)
                .setEventType(eventType)
                .setUnsubscribeLink(unsubscribeLink)
                .build()
    }
}

private const val DATA_STORE_FILE_NAME = "ons_subscription_data_store"

/**
 * If reading the file throws a CorruptionException, the file is replaced with an empty default
 * OnsSubscriptions, so reads do not fail.
 */
internal val Context.onsSubscriptionDataStore: DataStore<OnsSubscriptions> by dataStore(
    fileName = DATA_STORE_FILE_NAME,
    serializer = OnsSubscriptionsSerializer,
    corruptionHandler = ReplaceFileCorruptionHandler(
        produceNewData = { OnsSubscriptions.getDefaultInstance() },
    ),
)

/**
 * Only returns the first 10 chars of the FCM token for privacy.
 */
fun OnsSubscription.toSanitizedString() =
    "[" +
            "fcmToken='${fcmToken.take(fcmToken.length.coerceAtMost(10))}...', " +
            "resourceArn='$resourceArn', " +
            "eventType='$eventType', " +
            "subscriptionArn='$subscriptionArn', " +
            "unsubscribeLink='${unsubscribeLink?.let { "<redacted>" }}'" +
            "]"
