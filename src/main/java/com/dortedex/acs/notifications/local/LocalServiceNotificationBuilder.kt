/*
 * Builds and posts the local service's notifications: an ongoing foreground notification
 * summarising each subscribed system's connection state, per-system "connected"/"lost" status
 * updates, and a service-stopped notice. setupForegroundNotification only returns a Notification
 * for the caller to post, while the two notify methods post through NotificationManager
 * themselves. Status and shutdown notices start from baseNotifyNotification, which puts them in
 * one group on the application status channel. After each status update, a summary with a fixed ID
 * is reposted so the group has a parent. The two shared date formats stamp status text in the
 * device's 12- or 24-hour style.
 */
package com.dortedex.acs.notifications.local

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.EventSubscriptionModel
import com.dortedex.acs.deeplink.LinkSessionHandler
import com.dortedex.acs.notifications.NotificationChannelUtils
import com.dortedex.lib.log.AxisLog
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Class built for showing foreground, status updates and summary notifications.
 */
internal object LocalServiceNotificationBuilder {
    /**
     * Both patterns use Locale.ROOT, so the digits and the AM/PM marker do not follow the device
     * language.
     */
    private const val TWENTY_FOUR_HOUR_PATTERN = "HH:mm:ss"
    private const val TWELVE_HOUR_PATTERN = "hh:mm:ss a"
    /**
     * Shared by every status notification and the summary so they are bundled together.
     */
    private const val GROUP_KEY_SERVICE_CONNECTION_STATUS = "com.dortedex.acs.SERVICE_CONNECTION_STATUS"
    /**
     * Fixed so each repost replaces the earlier summary instead of adding another.
     */
    private const val NOTIFY_SUMMARY_ID = 80085

    private val twentyFourHourFormat = SimpleDateFormat(TWENTY_FOUR_HOUR_PATTERN, Locale.ROOT)
    private val twelveHourFormat = SimpleDateFormat(TWELVE_HOUR_PATTERN, Locale.ROOT)

    /**
     * The small icon and actions depend on how many systems are CONNECTED. None connected gives
     * the error icon plus a retry action, some connected gives the warning icon plus retry, and
     * all connected gives the ok icon with no retry. For example, 3 systems with 2 connected gets
     * the count text with 2 and 3, the warning icon and a retry button. An empty map gets only the
     * "no systems" text and the default icon.
     */
    fun setupForegroundNotification(
        context: Context,
        systems: HashMap<Long, EventSubscriptionModel>,
        silentNotification: Boolean
    ): Notification {
        val builder = baseForegroundServiceNotification(context)
            .setContentTitle(context.resources.getString(R.string.local_notification_title))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .addAction(
                R.drawable.ic_notification,
                context.getString(R.string.local_notification_setting_text),
                LinkSessionHandler.createNotificationDeepLink(
                    LinkSessionHandler.NotificationTargetActivity.SETTINGS_LOCAL,
                    context
                )
            )

        if (systems.isEmpty()) {
            builder.setContentText(context.getString(R.string.local_notification_no_systems_connected))
            builder.setSmallIcon(R.drawable.ic_notification)
        } else {
            // Lines follow HashMap iteration order, which is not the order in which systems were
            // added.
            val systemList = ArrayList(systems.values)
            builder.setStyle(setupInboxStyle(context, systemList))
            val connected =
                systemList.filter { it.connectionStatus == EventSubscriptionModel.ConnectionStatus.CONNECTED }

            // With one system, its own status sentence replaces the "x of y connected" count.
            if (systemList.size == 1) {
                builder.setContentText(setConnectionStatusText(context, systemList[0]))
            } else {
                builder.setContentText(
                    String.format(
                        context.getString(R.string.local_notification_service_systems_connected),
                        connected.size,
                        systems.size
                    )
                )
            }

            if (connected.isEmpty()) {
                builder.setSmallIcon(R.drawable.ic_local_service_error)
                // Both retry branches get an equivalent PendingIntent from
                // createRetryActionIntent, so tapping either sends the same broadcast.
                builder.addAction(
                    R.drawable.ic_notification,
                    context.getString(R.string.local_notification_retry_connection_text),
                    createRetryActionIntent(context)
                )
            } else if (connected.size != systems.size) {
                builder.setSmallIcon(R.drawable.ic_local_service_warning)
                builder.addAction(
                    R.drawable.ic_notification,
                    context.getString(R.string.local_notification_retry_connection_text),
                    createRetryActionIntent(context)
                )
            } else {
                builder.setSmallIcon(R.drawable.ic_local_service_ok)
            }
        }

        if (silentNotification) {
            builder.setSilent(true)
        }

        return builder.build()
    }

    /**
     * The ID is the system's databaseId plus the current epoch seconds. For example, databaseId 7
     * at 12_345_678 ms gives 7 + 12_345 = 12_352. Two updates for the same system in the same
     * second replace each other, while later updates add new entries to the group.
     */
    fun notifyLocalServiceNotificationChanged(
        context: Context,
        eventSubscriptionModel: EventSubscriptionModel,
        connectionLost: Boolean
    ) {
        // One timestamp feeds both the displayed time and the notification ID, so they agree.
        val now = System.currentTimeMillis()
        val builder = baseNotifyNotification(context)
        builder.setContentTitle(context.resources.getString(R.string.local_notification_status_title))

        if (connectionLost) {
            AxisLog.d("Local service connection to system lost: ${eventSubscriptionModel.system.name} Reason: ${eventSubscriptionModel.connectionStatus}")
            // The reason shown comes from the status enum's name, for example NO_CONTACT becomes
            // "No contact".
            builder.setContentText(
                String.format(
                    context.resources.getString(R.string.local_notification_connection_lost),
                    eventSubscriptionModel.system.name,
                    getTime(context, now),
                    reformatDisconnectReason(eventSubscriptionModel.connectionStatus.toString())
                )
            )
        } else {
            AxisLog.d("Local service connection to system established: ${eventSubscriptionModel.system.name}")
            builder.setContentText(
                String.format(
                    context.resources.getString(R.string.local_notification_connection_established),
                    eventSubscriptionModel.system.name,
                    getTime(context, now)
                )
            )
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Sub-second part of the time is truncated
        notificationManager.notify(
            eventSubscriptionModel.system.databaseId.toInt() + (now / 1000).toInt(),
            builder.build()
        )

        // Posted after the child so the group always has its summary, even when this is the first
        // status notification.
        notificationManager.notify(
            NOTIFY_SUMMARY_ID,
            notifySummaryNotification(context)
        )
    }

    /**
     * causeResourceId must be a string resource ID, since it is passed straight to getString. The
     * ID is the epoch seconds alone, so two shutdown notices in the same second replace each
     * other. The builder carries the status group key, but no summary is posted here.
     */
    fun notifyServiceShutdown(context: Context, causeResourceId: Int) {
        val now = System.currentTimeMillis()
        val builder = baseNotifyNotification(context)
        builder.setContentText(context.getString(causeResourceId))
            .setContentTitle(context.getString(R.string.local_notification_service_stopped))

        builder.addAction(
            R.drawable.ic_notification,
            context.getString(R.string.local_notification_setting_text),
            LinkSessionHandler.createNotificationDeepLink(
                LinkSessionHandler.NotificationTargetActivity.SETTINGS_LOCAL,
                context
            )
        )

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Sub-second part of the time is truncated
        notificationManager.notify((now / 1000).toInt(), builder.build())
    }


    /**
     * Creates the channel on every call before building, so the builder never refers to a channel
     * that does not exist. No small icon is set here; setupForegroundNotification sets one in
     * every branch.
     */
    private fun baseForegroundServiceNotification(context: Context): NotificationCompat.Builder {
        NotificationChannelUtils.createChannel("notification_local_foreground_service", context)
        return NotificationCompat.Builder(
            context,
            "notification_local_foreground_service"
        )
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setOngoing(true)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)     // Don't show on lock screen
            .setColor(context.resources.getColor(R.color.notification_icon, null))
    }

    /**
     * Silent, low priority and BigTextStyle, so long status sentences can expand without sound or
     * heads-up display. The group key ties these notices to the summary posted by
     * notifyLocalServiceNotificationChanged.
     */
    private fun baseNotifyNotification(context: Context): NotificationCompat.Builder {
        NotificationChannelUtils.createChannel("notification_application_status", context)
        return NotificationCompat.Builder(
            context,
            "notification_application_status"
        )
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)     // Show on lock screen
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.resources.getColor(R.color.notification_icon, null))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setGroup(GROUP_KEY_SERVICE_CONNECTION_STATUS)
            .setSilent(true)
            .setStyle(NotificationCompat.BigTextStyle())
    }

    /**
     * Repeats the status base settings and adds setGroupSummary, so it lands on the same channel
     * and group as the children it bundles.
     */
    private fun notifySummaryNotification(context: Context): Notification {
        NotificationChannelUtils.createChannel("notification_application_status", context)
        return NotificationCompat.Builder(
            context,
            "notification_application_status"
        )
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)     // Show on lock screen
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.resources.getColor(R.color.notification_icon, null))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setGroup(GROUP_KEY_SERVICE_CONNECTION_STATUS)
            .setGroupSummary(true) // This is a summary notification
            .setSilent(true)
            .build()
    }

    /**
     * This is an explicit broadcast to LocalNotificationBroadcastReceiver with action
     * "retry_connection". Request code 0 and an unchanged intent mean each call yields an
     * equivalent PendingIntent. FLAG_IMMUTABLE keeps the receiving side from altering the intent.
     */
    private fun createRetryActionIntent(context: Context): PendingIntent {
        val retryIntent = Intent(context, LocalNotificationBroadcastReceiver::class.java)
        retryIntent.action = "retry_connection"
        return PendingIntent.getBroadcast(
            context,
            0,
            retryIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Adds one line per system, shown when the foreground notification is expanded, using the same
     * wording as the single-system content text.
     */
    private fun setupInboxStyle(
        context: Context,
        systemsEnabled: ArrayList<EventSubscriptionModel>
    ): NotificationCompat.InboxStyle {
        val inboxStyle = NotificationCompat.InboxStyle()
        systemsEnabled.forEach {
            inboxStyle.addLine(setConnectionStatusText(context, it))
        }
        return inboxStyle
    }

    /**
     * Used as a when expression with no else branch, so it must cover every status value. Adding a
     * status without adding a branch here will not compile.
     */
    private fun setConnectionStatusText(
        context: Context,
        eventSubscriptionModel: EventSubscriptionModel
    ): String {
        return when (eventSubscriptionModel.connectionStatus) {
            EventSubscriptionModel.ConnectionStatus.CONNECTED -> {
                context.getString(
                    R.string.local_notification_connected_status_text,
                    eventSubscriptionModel.system.name
                )
            }
            EventSubscriptionModel.ConnectionStatus.UNAUTHORIZED -> {
                context.getString(
                    R.string.local_notification_unauthorized_status_text,
                    eventSubscriptionModel.system.name
                )
            }
            EventSubscriptionModel.ConnectionStatus.MISSING_PERMISSION -> {
                context.getString(
                    R.string.local_notification_missing_permission_status_text,
                    eventSubscriptionModel.system.name
                )
            }
            EventSubscriptionModel.ConnectionStatus.NO_CONTACT -> {
                context.getString(
                    R.string.local_notification_no_contact_status_text,
                    eventSubscriptionModel.system.name
                )
            }
            EventSubscriptionModel.ConnectionStatus.INVALID_SESSION_ID -> {
                context.getString(
                    R.string.local_notification_session_id_invalid_status_text,
                    eventSubscriptionModel.system.name
                )
            }
            EventSubscriptionModel.ConnectionStatus.UNKNOWN_ERROR -> {
                context.getString(
                    R.string.local_notification_unknown_error_status_text,
                    eventSubscriptionModel.system.name
                )
            }
            EventSubscriptionModel.ConnectionStatus.CONNECTING -> {
                context.getString(
                    R.string.local_notification_connecting_status_text,
                    eventSubscriptionModel.system.name
                )
            }
            EventSubscriptionModel.ConnectionStatus.UNTRUSTED_CERTIFICATE -> {
                context.getString(
                    R.string.local_notification_certificate_changed_status_text,
                    eventSubscriptionModel.system.name
                )
            }
        }
    }

    /**
     * Turns an enum name into readable text, for example UNTRUSTED_CERTIFICATE becomes "untrusted
     * certificate" and then "Untrusted certificate". lowercase() is locale-invariant, while only
     * the first character follows the default locale.
     */
    private fun reformatDisconnectReason(connectionStatus: String): String {
        return connectionStatus.replace("_", " ").lowercase().replaceFirstChar {
            it.titlecase(Locale.getDefault())
        }
    }

    /**
     * Reads the device's 12/24-hour setting on every call, so a changed setting applies to the
     * next notification. For example, 14:05:09 formats as "14:05:09" or "02:05:09 PM".
     */
    @SuppressLint("SimpleDateFormat")
    private fun getTime(
        context: Context,
        timeInMillis: Long = System.currentTimeMillis()
    ) = if (DateFormat.is24HourFormat(context)) {
        twentyFourHourFormat.format(timeInMillis)
    } else {
        twelveHourFormat.format(timeInMillis)
    }
}
