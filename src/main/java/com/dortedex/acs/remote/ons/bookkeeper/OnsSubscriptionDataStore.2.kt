/*
 * Persists the OnsSubscriptions proto in a DataStore file reached through any Context, using
 * OnsSubscriptionsSerializer. It also renders one subscription for logs, with the token cut to its
 * first ten characters and the unsubscribe link shown as <redacted>, or as null when there is
 * none.
 */
package com.dortedex.acs.remote.ons.bookkeeper

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStore
import com.dortedex.acs.remote.bookkeeper.OnsSubscription
import com.dortedex.acs.remote.bookkeeper.OnsSubscriptions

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
