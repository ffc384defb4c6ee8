/*
 * Keeps the device's push-event subscriptions in step with the app's state. Sign-in, notification
 * permission, user settings, logged-in remote systems and the FCM token are combined into flows,
 * and any change to them triggers sync. sync compares the subscriptions the current state calls
 * for with those in the data store. It subscribes the missing ones through the push service and
 * stores the results, then unsubscribes surplus ones through their stored unsubscribe links and
 * deletes them. A shared mutex serializes sync and forced unsubscribes, so their data store reads
 * and writes never interleave.
 */
package com.dortedex.acs.remote.ons.bookkeeper

import android.net.Uri
import com.dortedex.acs.application.IsSignedIn
import com.dortedex.acs.login.IsLoggedInRemoteSystem
import com.dortedex.acs.notifications.PostNotificationsPermissionFlow
import com.dortedex.acs.notifications.remote.FcmTokenFlow
import com.dortedex.acs.notifications.remote.RemoteEventV2Type
import com.dortedex.acs.remote.bookkeeper.OnsSubscription
import com.dortedex.acs.settings.SettingsPrefsFlows
import com.dortedex.acx.ACXArn
import com.dortedex.acx.push.api.PushSubscriptionService
import com.dortedex.lib.log.AxisLog
import com.dortedex.model.valueobject.IOResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Handles the subscription to push event notifications.
 *
 * Since database operations are asynchronous, synchronization is also asynchronous
 * so there is not guarantee that the database is synchronized immediately after a method call.
 *
 * Consecutive calls to [sync] are serialized, so they will not overlap.
 */
class OnsSubscriptionBookkeeper
/**
 * Private, so the lazily created companion instance from getInstance is the only one; its
 * construction starts the collectors in init.
 */
private constructor(
    isSignedIn: Flow<Boolean> = IsSignedIn.flowV2,
    hasPostNotificationsPermission: Flow<Boolean> = PostNotificationsPermissionFlow.value,
    settingsPrefsFlows: SettingsPrefsFlows = SettingsPrefsFlows,
    private val loggedInRemoteSystemArns: StateFlow<Set<String>> = IsLoggedInRemoteSystem.getInstance().flow,
    private val fcmToken: StateFlow<String?> = FcmTokenFlow.flow,
    private val subscriber: PushSubscriptionService = PushSubscriptionService(),
    private val dataStore: OnsSubscriptionDataStore = OnsSubscriptionDataStore.getInstance(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {

    // True only while all three inputs are true; combine emits nothing until each input has
    // emitted once.
    private val commonConditions = combine(
        isSignedIn,
        hasPostNotificationsPermission,
        settingsPrefsFlows.remoteNotificationsAllowed
    ) { isSignedIn, hasPostNotificationsPermission, userNotificationsAllowed ->
        isSignedIn && hasPostNotificationsPermission && userNotificationsAllowed
    }

    // True only when the common conditions hold and the receive-calls setting is on;
    // showCustomNotifications below follows the same pattern with its own setting.
    private val receiveCalls = combineWithCommon(settingsPrefsFlows.receiveCalls)

    private val showCustomNotifications = combineWithCommon(settingsPrefsFlows.showCustomNotifications)

    // Held by sync and forceUnsubscribe for their whole read-compare-write pass, so two passes
    // never read the same store snapshot and act on it twice.
    private val dataSyncMutex = Mutex()

    // Built on first use, i.e. the first time an unsubscribe link is requested.
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }

    // Each collector runs in its own coroutine, and the first value of each also triggers a sync,
    // so startup can queue up to four syncs; the mutex runs them one after another.
    init {
        scope.launch {
            distinctCollect(receiveCalls) {
                AxisLog.d("Allowed to receive calls: $it")
                sync()
            }
            distinctCollect(showCustomNotifications) {
                AxisLog.d("Allowed to notify for custom: $it")
                sync()
            }
            distinctCollect(loggedInRemoteSystemArns) { set ->
                AxisLog.d("Logged in systems: ${set.joinToString()}")
                sync()
            }
            distinctCollect(fcmToken) { fcmToken ->
                AxisLog.d("FCM token: ${fcmToken?.take(10)}...")
                sync()
            }
        }
    }

    /**
     * Synchronizes the subscriptions with the database.
     * If there is a change to the current subscriptions, it will be reflected in the database.
     * If there is no change, it will do nothing.
     */
    fun sync() {
        AxisLog.d("Starting sync")
        // Returns at once; the comparison runs later on the IO scope, so callers cannot assume the
        // store is updated when sync returns.
        scope.launch {
            dataSyncMutex.withLock {
                // Takes a single snapshot of the store; first() stops collecting after one
                // emission.
                val databaseSubscriptions = dataStore.getAllSubscriptions().first().map {
                    BookkeeperSubscription.from(it)
                }.toSet()
                val subscriptions = desiredSubscriptions()

                // Set difference relies on BookkeeperSubscription equality, e.g. desired {A, B}
                // and stored {B, C} give add {A} and remove {C}.
                val subscriptionsToAdd = subscriptions - databaseSubscriptions
                AxisLog.v("To add: ${subscriptionsToAdd.joinToString("\n")}")
                // Each subscribe call waits for its per-item coroutines, so additions finish
                // before removals start; the HTTP unsubscribe requests they launch run separately
                // and are not awaited.
                subscribe(true, subscriptionsToAdd)

                val subscriptionsToRemove = databaseSubscriptions - subscriptions
                AxisLog.v("To remove: ${subscriptionsToRemove.joinToString("\n")}")
                subscribe(false, subscriptionsToRemove)

                AxisLog.d("Done syncing")
                // Read again after the changes only to log the resulting contents, in sanitized
                // form.
                val contents = dataStore.getAllSubscriptions().first()
                if (contents.isNotEmpty()) {
                    AxisLog.v("Current data store:\n" + contents.joinToString("\n") { it.toSanitizedString() })
                } else {
                    AxisLog.v("Data store is empty")
                }
            }
        }
    }

    /**
     * Unsubscribe without checking database. [fallbackLink] is used in case the subscription is not found in database.
     */
    fun forceUnsubscribeAsync(
        resourceArns: Set<String> = loggedInRemoteSystemArns.value,
        types: Set<RemoteEventV2Type> = RemoteEventV2Type.Intercom.getIntercomTypes() + RemoteEventV2Type.ActionRule.CustomNotification,
        fallbackLink: String? = null
    ) {
        // The forced unsubscribe finishes before the fallback link is tried; the fallback link is
        // still validated before any request is made.
        scope.launch {
            forceUnsubscribe(resourceArns, types)
            fallbackLink?.let {
                AxisLog.d("Unsubscribing with fallback link, in case the subscription was not found in data store")
                unsubscribeWithLink(it)
            }
        }
    }

    /**
     * Unsubscribe without checking database.
     *
     * @param resourceArns ARNs of the logged in remote systems to unsubscribe from
     * @param types Types of events to unsubscribe from. Defaults to only custom notifications and intercom calls.
     */
    private suspend fun forceUnsubscribe(
        resourceArns: Set<String> = loggedInRemoteSystemArns.value,
        types: Set<RemoteEventV2Type> = RemoteEventV2Type.Intercom.getIntercomTypes() + RemoteEventV2Type.ActionRule.CustomNotification
    ) {
        // Without a token nothing is unsubscribed and the mutex is never taken; the fallback link
        // in forceUnsubscribeAsync is still tried.
        val fcmToken = fcmToken.first() ?: return
        dataSyncMutex.withLock {
            AxisLog.d("Starting forced unsubscribe")
            val subscriptions = mutableListOf<BookkeeperSubscription>()
            // Builds every pair of ARN and type, e.g. 2 ARNs and 3 types give 6 subscriptions;
            // when one carries no unsubscribe link, subscribe looks it up in the store.
            resourceArns.forEach { remoteSystem ->
                types.forEach { type ->
                    subscriptions.add(BookkeeperSubscription(fcmToken, remoteSystem, type.rawType))
                }
            }
            val toRemove = subscriptions.toSet()
            AxisLog.v("To remove: ${toRemove.joinToString("\n")}")
            subscribe(false, toRemove)
        }
    }

    private fun unsubscribeWithLink(link: String) {
        // Rejected links are only logged, so no request leaves for a host or path outside the
        // allowed pattern.
        if (!isValidUnsubscribeLink(link)) {
            AxisLog.w("Invalid unsubscribe link")
            return
        }
        scope.launch {
            val request = Request
                .Builder()
                .url(link)
                .get()
                .build()
            try {
                // execute blocks, which is why it runs on the IO scope; use closes the response,
                // and any 2xx code counts as success.
                httpClient.newCall(request).execute().use { response ->
                    if (response.code in 200..299) {
                        AxisLog.v("Unsubscribed with link")
                    } else {
                        AxisLog.w("Failed to unsubscribe with link. Code: ${response.code}, " +
                                "message: '${response.message}', body: '${response.body!!.string()}'")
                    }
                }
            } catch (e: Exception) {
                // Network and parsing errors are logged and swallowed; the caller is never told of
                // the failure.
                AxisLog.w("Failed to unsubscribe with link. Error: ${e.message}")
            }
        }
    }

    private suspend fun subscribe(subscribe: Boolean, subscriptions: Set<BookkeeperSubscription>) {
        // One coroutine per subscription runs them in parallel; joinAll makes the caller wait for
        // all of them.
        val jobs: MutableList<Job> = mutableListOf()
        subscriptions.forEach { subscription ->
            val job = scope.launch {
                if (subscribe) {
                    // On failure nothing is stored, so the subscription stays missing from the
                    // store and the next sync tries it again.
                    val updatedSubscription = subscribeTo(subscription)
                    updatedSubscription?.let {
                        dataStore.addSubscription(it.toOnsSubscription())
                    }
                } else {
                    // Use the unsubscribe link carried by the subscription itself
                    val unsubscribeLink = subscription.unsubscribeLink
                    // A link is present here when the subscription came from a store snapshot or
                    // from a successful subscribe.
                    if (unsubscribeLink != null) {
                        AxisLog.d("Unsubscribing from ${subscription.eventType}")
                        unsubscribeWithLink(unsubscribeLink)
                        when {
                            // The store deletion is done only when the subscription has a
                            // subscription ARN; otherwise the entry stays in the store although
                            // the link request was sent.
                            subscription.subscriptionArn != null -> {
                                dataStore.deleteSubscription(subscription.toOnsSubscription())
                            }
                            else -> {
                                AxisLog.w("Subscription ARN not found for $subscription, cannot remove from data store")
                            }
                        }
                    } else {
                        // Try find unsubscribe link in the database in case it was previously set
                        val subscriptionDbValue = findDataStoreSubscription(subscription)
                        // The store entry, not the passed object, is deleted, so its stored fields
                        // identify the row.
                        val dbUnsubscribeLink = subscriptionDbValue?.unsubscribeLink
                        if (subscriptionDbValue != null && dbUnsubscribeLink != null) {
                            AxisLog.d("Unsubscribing from ${subscription.eventType}")
                            unsubscribeWithLink(dbUnsubscribeLink)
                            dataStore.deleteSubscription(subscriptionDbValue)
                        } else {
                            AxisLog.w("No unsubscribe link found for $subscription")
                        }
                    }
                }
            }
            jobs.add(job)
        }

        jobs.joinAll()
    }

    private suspend fun subscribeTo(subscription: BookkeeperSubscription): BookkeeperSubscription? {
        // Subscribes one event type per call, with the organization ID taken from the
        // subscription's ARN.
        val result = subscriber.subscribeToPushEvents(
            subscription.fcmToken,
            subscription.arn.organizationId(),
            ACXArn.RawArn(subscription.resourceArnV2),
            listOf(subscription.eventType)
        )

        return when (result) {
            is IOResult.Success -> {
                AxisLog.d("Subscribed to ${subscription.eventType}")
                // Mutates the passed object in place and returns that same instance, now carrying
                // the ARN and link from the response.
                subscription.subscriptionArn = result.value.subscriptionArn
                subscription.unsubscribeLink = result.value.unsubscribeLink
                subscription
            }
            is IOResult.Error -> {
                AxisLog.e("Error subscribing to ${subscription.eventType}: ${result.value}")
                null
            }
        }
    }

    /**
     * Find the subscription in database with the same resource ARN and event type as the subscription.
     * The purpose of this is to get the unsubscribe link that was set when subscribing.
     */
    private suspend fun findDataStoreSubscription(subscription: BookkeeperSubscription): OnsSubscription? {
        val databaseSubscriptions = dataStore.getAllSubscriptions().first()
        // Matches on resource ARN and event type only; if several entries match, the first one
        // wins.
        return databaseSubscriptions.firstOrNull { dbSubscription ->
            dbSubscription.resourceArn == subscription.resourceArnV2 && dbSubscription.eventType == subscription.eventType
        }
    }

    private suspend fun desiredSubscriptions(): Set<BookkeeperSubscription> {
        // An empty result makes sync remove every stored subscription, e.g. after the token or all
        // remote systems go away.
        val fcmToken = fcmToken.first() ?: return emptySet()
        val remoteSystems = loggedInRemoteSystemArns.value
        if (remoteSystems.isEmpty()) return emptySet()

        // Both flags already include the common conditions, so losing sign-in or permission turns
        // both false.
        val showCustomNotifications = showCustomNotifications.first()
        val receiveCalls = receiveCalls.first()
        if (!showCustomNotifications && !receiveCalls) return emptySet()

        // Per system: one custom-notification subscription if enabled, plus one per intercom type
        // if calls are enabled; toSet removes duplicates across systems.
        return remoteSystems.flatMap { remoteSystem ->
            mutableSetOf<BookkeeperSubscription>().apply {
                if (showCustomNotifications) {
                    add(
                        BookkeeperSubscription(
                            fcmToken,
                            remoteSystem,
                            RemoteEventV2Type.ActionRule.CustomNotification.rawType
                        )
                    )
                }
                if (receiveCalls) {
                    addAll(
                        RemoteEventV2Type.Intercom.getIntercomTypes().map {
                            BookkeeperSubscription(fcmToken, remoteSystem, it.rawType)
                        }
                    )
                }
            }
        }.toSet()
    }

    // The returned Job is not kept by init; the collectors live as long as the scope.
    private fun <T> distinctCollect(flow: Flow<T>, onCollect: (T) -> Unit): Job =
        scope.launch {
            flow.distinctUntilChanged().collect { value ->
                onCollect(value)
            }
        }

    // Both flows must have emitted once before the result emits.
    private fun combineWithCommon(flowToCombine: Flow<Boolean>): Flow<Boolean> {
        return commonConditions.combine(flowToCombine) { common, specific ->
            common && specific
        }
    }

    companion object {
        private const val UNSUBSCRIBE_LINK_HOST_END = "vendor.example"
        private const val UNSUBSCRIBE_LINK_PATH_START = "/unsubscribe/"

        /**
         * Created on first getInstance call, which also starts the init collectors.
         */
        private val instance by lazy { OnsSubscriptionBookkeeper() }

        fun getInstance(): OnsSubscriptionBookkeeper {
            return instance
        }

        /**
         * A link passes only if it has a host ending with the constant, a path starting with
         * "/unsubscribe/" and no query string.
         */
        private fun isValidUnsubscribeLink(link: String): Boolean {
            val uri = Uri.parse(link)
            val host = uri.host ?: return false
            val path = uri.path ?: return false
            // For example, a link with that host and path passes, but the same link with "?a=1"
            // appended fails because of its query.
            return host.endsWith(UNSUBSCRIBE_LINK_HOST_END) && path.startsWith(UNSUBSCRIBE_LINK_PATH_START) && uri.query == null
        }
    }
}
