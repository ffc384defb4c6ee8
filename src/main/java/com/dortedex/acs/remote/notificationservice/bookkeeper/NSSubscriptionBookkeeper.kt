package com.dortedex.acs.remote.notificationservice.bookkeeper

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import com.dortedex.acs.accws.fcm.FcmTokenPrefsHelper
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.remote.bookkeeper.NotificationSubscription
import com.dortedex.acs.remote.bookkeeper.NotificationSubscriptions
import com.dortedex.acs.remote.notificationservice.NotificationEventType
import com.dortedex.acs.remote.notificationservice.NotificationServiceRegistrator
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private val Context.nsSubscriptionsDataStore: DataStore<NotificationSubscriptions> by dataStore(
    fileName = "ns_subscriptions.pb",
    serializer = NSSubscriptionsSerializer
)

/**
 * Keeps this app's push token subscribed with the notification service to the events of every
 * remote system, as the notification settings want them: door-station calls while calls are
 * received, custom notifications while server notifications are shown, nothing while remote
 * notifications are off, nobody is signed in to the cloud account or there is no token yet. The
 * subscriptions that the service confirmed are kept in a data store, so [sync] only sends the
 * difference. Consecutive syncs run one after another.
 */
class NSSubscriptionBookkeeper internal constructor(
    private val context: Context,
    private val registrator: NotificationServiceRegistrator = NotificationServiceRegistrator(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    private val mutex = Mutex()
    private val dataStore get() = context.nsSubscriptionsDataStore

    companion object {
        private val bookkeeper by lazy { NSSubscriptionBookkeeper(AcsApplication.context) }

        @JvmStatic
        fun getInstance(): NSSubscriptionBookkeeper = bookkeeper
    }

    /** Starts a sync on the IO scope and returns at once; the job tells when it is done. */
    fun sync(): Job = scope.launch {
        mutex.withLock {
            val stored = dataStore.data.first().notificationSubscriptionList.map { it.key() }.toSet()
            val desired = desiredSubscriptions()
            (stored - desired).groupBy { it.fcmToken to it.senderId }.forEach { (tokenAndSender, removed) ->
                unsubscribe(tokenAndSender.first, tokenAndSender.second, removed)
            }
            (desired - stored).groupBy { it.fcmToken to it.senderId }.forEach { (tokenAndSender, added) ->
                val types = added.mapNotNull { NotificationEventType.from(it.eventType) }
                val confirmed = registrator.subscribeToSenderEvents(tokenAndSender.first, tokenAndSender.second, types)
                store(added.filter { key -> confirmed.any { it.topic == key.eventType } }, emptyList())
            }
        }
    }

    private suspend fun unsubscribe(fcmToken: String, senderId: String, removed: List<Key>) {
        val types = removed.mapNotNull { NotificationEventType.from(it.eventType) }
        val confirmed = try {
            registrator.unsubscribeFromSenderEvents(fcmToken, senderId, types).map { it.topic }
        } catch (e: NSSubscriptionNotFoundException) {
            // The service holds none of them any more.
            AxisLog.d("No subscription of $senderId left to remove")
            types.map { it.topic }
        }
        store(emptyList(), removed.filter { it.eventType in confirmed })
    }

    private suspend fun desiredSubscriptions(): Set<Key> {
        val fcmToken = FcmTokenPrefsHelper(context).token
        if (fcmToken == null || !SettingsPrefsHelper.allowRemoteNotifications() ||
            !AccountPrefsHelper.getInstance().isSignedInToMyAxis
        ) {
            return emptySet()
        }
        val eventTypes = buildList {
            if (SettingsPrefsHelper.receiveDoorstationCalls()) addAll(NotificationEventType.doorStationEventTypes)
            if (SettingsPrefsHelper.showServerNotifications()) add(NotificationEventType.CUSTOM_NOTIFICATION)
        }
        val senders = AcsRoomDatabase.getInstance().systemInfoDao().getAllRemote().first().mapNotNull { it.remoteSystemId }
        return senders.flatMap { sender -> eventTypes.map { Key(fcmToken, sender, it.topic) } }.toSet()
    }

    private suspend fun store(added: List<Key>, removed: List<Key>) {
        if (added.isEmpty() && removed.isEmpty()) return
        dataStore.updateData { current ->
            val kept = current.notificationSubscriptionList.filter { it.key() !in removed }
            NotificationSubscriptions.newBuilder()
                .addAllNotificationSubscription(kept)
                .addAllNotificationSubscription(added.map { it.toSubscription() })
                .build()
        }
    }

    private data class Key(val fcmToken: String, val senderId: String, val eventType: String) {
        fun toSubscription(): NotificationSubscription = NotificationSubscription.newBuilder()
            .setFcmToken(fcmToken).setSenderId(senderId).setEventType(eventType).build()
    }

    private fun NotificationSubscription.key() = Key(fcmToken, senderId, eventType)
}
