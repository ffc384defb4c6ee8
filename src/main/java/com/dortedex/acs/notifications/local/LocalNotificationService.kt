package com.dortedex.acs.notifications.local

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.EventSubscriptionModel
import com.dortedex.acs.analytics.events.AnalyticsNotifications
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.data.Event
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfos
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.SystemSsidDatabaseHelper
import com.dortedex.acs.database.notification.CallState
import com.dortedex.acs.database.notification.MessageType
import com.dortedex.acs.database.notification.NotificationEntity
import com.dortedex.acs.helpers.WifiHelper
import com.dortedex.acs.notifications.NotificationChannelUtils
import com.dortedex.acs.notifications.custom.CustomNotificationEvent
import com.dortedex.acs.notifications.doorstation.AcsDoorStationResource
import com.dortedex.acs.notifications.doorstation.CallEvent
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.doorstation.DoorStationCallEvent
import com.dortedex.lib.doorstation.DoorStationCallManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.schedule.DataStoreScheduleStorage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Keeps an event subscription (long poll) open to every local system whose local notifications are
 * on, while the app runs. Each system's connection follows the rules that the notification settings
 * store: the per-system switch and its connection type (any connection, Wi-Fi only, or only on the
 * system's own Wi-Fi networks). Events that arrive become stored notifications (the notifications
 * list) and posted ones (server notifications only while the schedule, when it is on, allows); the
 * foreground notification shows each system's connection status.
 */
class LocalNotificationService : Service(), EventSubscriptionModel.ChangeEventsListener {

    companion object {
        const val ACTION_STOP_SYSTEM_CONNECTION = "stop_system_connection"
        const val ACTION_UPDATE_SSID = "update_ssid_for_system"
        const val ACTION_CONNECTION_TYPE_CHANGED = "notification_connection_type_changed"
        const val ACTION_RETRY_CONNECTION = "retry_connection"
        const val EXTRA_SYSTEM_ID = "system_identifier"
        private const val FOREGROUND_NOTIFICATION_ID = 4711

        /** The open subscriptions, by the system's database id. */
        @JvmStatic
        val connectedSystems = HashMap<Long, EventSubscriptionModel>()

        /** Starts the service, which connects every system that its rules allow. */
        @JvmStatic
        fun start(context: Context) {
            context.startService(Intent(context, LocalNotificationService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(
            FOREGROUND_NOTIFICATION_ID,
            LocalServiceNotificationBuilder.setupForegroundNotification(this, connectedSystems, true)
        )
        val systemId = intent?.getLongExtra(EXTRA_SYSTEM_ID, -1L) ?: -1L
        when (intent?.action) {
            ACTION_STOP_SYSTEM_CONNECTION -> stopConnection(systemId)
            ACTION_RETRY_CONNECTION -> {
                connectedSystems.values.filter { it.connectionStatus != EventSubscriptionModel.ConnectionStatus.CONNECTED }
                    .forEach { it.initiateEventSubscriptionPolling(null) }
            }
            // A system's SSIDs or connection type changed, or the app asks for a refresh: the
            // rules decide again for every system.
            else -> updateConnections()
        }
        updateForegroundNotification()
        if (connectedSystems.isEmpty()) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        connectedSystems.keys.toList().forEach { stopConnection(it) }
        super.onDestroy()
    }

    /** Connects each stored local system that its rules allow and drops the others. */
    fun updateConnections() {
        val systems = runBlocking { AcsRoomDatabase.getInstance().systemInfoDao().getAllLocal().first().toSystemInfos() }
        systems.forEach { system ->
            if (isConnectionAllowed(system)) {
                if (!connectedSystems.containsKey(system.databaseId)) {
                    val model = EventSubscriptionModel(system, this)
                    connectedSystems[system.databaseId] = model
                    model.initiateEventSubscriptionPolling(null)
                }
            } else {
                stopConnection(system.databaseId)
            }
        }
        // Systems that were removed from the database lose their connection too.
        (connectedSystems.keys - systems.map { it.databaseId }.toSet()).forEach { stopConnection(it) }
    }

    /**
     * The stored rules for one system: its switch is on, it is logged in, and the device's
     * connection is of the chosen type.
     */
    fun isConnectionAllowed(system: SystemInfo): Boolean {
        if (!system.hasCredentials() || !SettingsPrefsHelper.allowLocalNotificationsForSystem(system.databaseId)) {
            return false
        }
        return when (SettingsPrefsHelper.getLocalNotificationConnectionType(system.databaseId)) {
            LocalNotificationConnectionType.ONLY_WIFI_CONNECTION -> WifiHelper.getNetworkSSID() != null
            LocalNotificationConnectionType.ONLY_ASSOCIATED_SSID -> WifiHelper.getNetworkSSID()?.let { ssid ->
                SystemSsidDatabaseHelper.getSsids(contentResolver, system.databaseId).contains(ssid)
            } ?: false
            else -> true
        }
    }

    private fun stopConnection(systemDatabaseId: Long) {
        connectedSystems.remove(systemDatabaseId)?.let {
            AxisLog.d("Stopping local notification connection for ${it.system.name}")
            it.stopEventSubscriptionPolling()
        }
    }

    private fun updateForegroundNotification() {
        if (connectedSystems.isNotEmpty()) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.notify(
                FOREGROUND_NOTIFICATION_ID,
                LocalServiceNotificationBuilder.setupForegroundNotification(this, connectedSystems, true)
            )
        }
    }

    override fun changeEventsReceived(events: List<Event>, system: SystemInfo) {
        val model = connectedSystems[system.databaseId] ?: return
        if (model.connectionStatus != EventSubscriptionModel.ConnectionStatus.CONNECTED) {
            model.connectionStatus = EventSubscriptionModel.ConnectionStatus.CONNECTED
            measureConnection(model, AnalyticsNotifications.LocalNotificationMeasurementInfo.State.CONNECTED)
            LocalServiceNotificationBuilder.notifyLocalServiceNotificationChanged(this, model, false)
            updateForegroundNotification()
        }
        events.forEach { event ->
            when (event) {
                is CustomNotificationEvent -> handleCustomNotification(event)
                is CallEvent -> handleCallEvent(event)
            }
        }
    }

    override fun changeEventsConnectionFailed(system: SystemInfo) {
        val model = connectedSystems[system.databaseId] ?: return
        measureConnection(model, AnalyticsNotifications.LocalNotificationMeasurementInfo.State.DISCONNECTED)
        LocalServiceNotificationBuilder.notifyLocalServiceNotificationChanged(this, model, true)
        updateForegroundNotification()
    }

    private fun handleCustomNotification(event: CustomNotificationEvent) {
        val system = event.system
        val camera = event.cameraId?.let { cameraId ->
            runBlocking { CameraDatabaseWrapper.getCamera(system.databaseId, cameraId) }
        }
        val time = eventTimeMillis(event.timestamp)
        AcsRoomDatabase.getInstance().notificationDao().insert(
            NotificationEntity(
                systemDatabaseId = system.databaseId,
                systemId = system.systemId ?: "",
                // Without a known camera, the text "null" that the list of system notifications reads.
                cameraId = camera?.cameraId ?: "null",
                messageId = event.eventId,
                timestamp = time,
                isRead = false,
                message = event.message,
                messageType = MessageType.CUSTOM,
                triggerTypeValue = event.triggerType,
                callId = null,
                callState = null,
                initiationTime = time
            )
        )
        AnalyticsNotifications.logNotificationReceived(camera != null, event)
        if (!SettingsPrefsHelper.showServerNotifications() || !inSchedule()) {
            return
        }
        NotificationChannelUtils.showNotificationFromACSServer(
            this, system, camera, event.eventId, event.message ?: "", event.timestamp
        )
    }

    private fun handleCallEvent(event: CallEvent) {
        val system = event.system
        val camera: Camera? = event.cameraIds.firstNotNullOfOrNull { id ->
            runBlocking { CameraDatabaseWrapper.getCamera(system.databaseId, id.id) }
        }
        val callState = when (event.doorStationState) {
            DoorStationCallEvent.INITIATED_BY_REMOTE -> CallState.INITIATED
            DoorStationCallEvent.ACCEPTED_BY_REMOTE -> CallState.ACCEPTED_BY_REMOTE
            DoorStationCallEvent.NO_ANSWER_BY_REMOTE -> CallState.NO_ANSWER
            DoorStationCallEvent.TERMINATED -> CallState.TERMINATED
            else -> null
        }
        AcsRoomDatabase.getInstance().notificationDao().insert(
            NotificationEntity(
                systemDatabaseId = system.databaseId,
                systemId = system.systemId ?: "",
                // Without a known camera, the text "null" that the list of system notifications reads.
                cameraId = camera?.cameraId ?: "null",
                messageId = event.eventId,
                timestamp = eventTimeMillis(event.timestamp),
                isRead = false,
                message = null,
                messageType = MessageType.DOOR_STATION,
                triggerTypeValue = null,
                callId = event.sessionId,
                callState = callState,
                initiationTime = eventTimeMillis(event.initiationTime)
            )
        )
        if (camera == null || !SettingsPrefsHelper.receiveDoorstationCalls()) {
            return
        }
        val changed = DoorStationCallManager.getInstance().changeCallState(
            this, AcsDoorStationResource(system, camera, null, event.sessionId), event.doorStationState
        )
        when (event.doorStationState) {
            DoorStationCallEvent.NO_ANSWER_BY_REMOTE -> if (SettingsPrefsHelper.showMissedCallNotifications()) {
                NotificationChannelUtils.showMissedCallNotification(this, camera, system, event.timestamp)
            }
            DoorStationCallEvent.ACCEPTED_BY_REMOTE -> if (changed && SettingsPrefsHelper.showAnsweredByOtherDeviceNotifications()) {
                NotificationChannelUtils.showAnsweredByOtherNotification(this, camera, system, event.timestamp)
            }
            else -> Unit
        }
    }

    /**
     * The local notifications schedule, when its switch is on: events outside its time periods are
     * kept in the list but not posted.
     */
    private fun inSchedule(): Boolean = (!SettingsPrefsHelper.isLocalNotificationsScheduleEnabled() ||
        runBlocking { DataStoreScheduleStorage().getSchedule() }.contains(System.currentTimeMillis()))
        .also { if (!it) AnalyticsNotifications.logLocalNotificationOutsideSchedule() }

    /**
     * Ends the system's running connection measurement (analytics: how long it stayed connected,
     * and why it stopped, or how long it was disconnected) when its connection turns to [state].
     */
    private fun measureConnection(model: EventSubscriptionModel, state: AnalyticsNotifications.LocalNotificationMeasurementInfo.State) {
        if (model.measurementInfo.state == state && model.measurementInfo.start > 0) return
        if (state == AnalyticsNotifications.LocalNotificationMeasurementInfo.State.DISCONNECTED) {
            model.measurementInfo.errorStatus = model.connectionStatus
        }
        AnalyticsNotifications.logLocalNotificationConnection(model.measurementInfo)
        model.measurementInfo = AnalyticsNotifications.LocalNotificationMeasurementInfo(state, System.currentTimeMillis(), null)
    }

    /** The server's event time ("yyyy-MM-dd HH:mm:ss.fffffff", UTC) in milliseconds, or now. */
    private fun eventTimeMillis(timestamp: String): Long =
        try {
            NotificationChannelUtils.parseEventTime(timestamp)?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
}
