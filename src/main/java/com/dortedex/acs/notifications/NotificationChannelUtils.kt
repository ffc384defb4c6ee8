/*
 * Registers Android notification channels and posts door-station and server notifications, each
 * paired with a silent group summary. Both show paths create their channel first (createChannel,
 * which may also register the door-station channel group), then build a base builder, add title,
 * deep link and a big-picture or big-text body, and post it. The body text comes from
 * createNotificationBody, which parses the event timestamp with the shared UTC dateFormat and
 * renders it in either the server's or the device's time zone. When DoorStationNotificationService
 * is running, the notifications are built silent.
 */
package com.dortedex.acs.notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.text.format.DateFormat
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.deeplink.LinkSessionHandler
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.doorstation.DoorStationCallChannel
import com.dortedex.lib.doorstation.DoorStationNotificationService
import com.dortedex.lib.doorstation.RingtoneRetriever
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Channel ids are plain string literals repeated at the call sites, so a new id must be added to
 * the when in createChannel or that call throws.
 */
object NotificationChannelUtils {
    private const val GROUP_KEY_DOOR_STATION = "com.dortedex.acs.DOOR_STATION"
    private const val GROUP_KEY_SERVER_NOTIFICATION = "com.dortedex.acs.SERVER_NOTIFICATION"
    /**
     * Fixed summary id: each post replaces the previous door-station summary, so the group keeps
     * one summary.
     */
    private const val DOOR_STATION_NOTIFICATION_SUMMARY_ID = 1011110
    private const val SERVER_NOTIFICATION_SUMMARY_ID = 19911991

    /**
     * Maps each known channel id to its title, description, importance and optional group; any
     * other id throws IllegalArgumentException. Callers invoke this before every build, and
     * Android accepts re-creating an existing id, so channels are not duplicated.
     */
    fun createChannel(notificationChannelId: String, context: Context) {
        when (notificationChannelId) {
            "notification_channel_gallery" -> create(
                notificationChannelId = notificationChannelId,
                channelName = R.string.notification_gallery_channel_title,
                channelDescription = R.string.notification_gallery_channel_description,
                channelImportance = NotificationManager.IMPORTANCE_HIGH,
                context = context,
                channelGroupId = null
            )
            "notification_channel_door_station_missed_call" -> create(
                notificationChannelId = notificationChannelId,
                channelName = R.string.notification_intercom_missed_call_channel_title,
                channelDescription = R.string.notification_intercom_missed_call_channel_description,
                channelImportance = NotificationManager.IMPORTANCE_HIGH,
                context = context,
                "channel_group_door_station"
            )
            "notification_channel_door_station_call_terminated" -> create(
                notificationChannelId = notificationChannelId,
                channelName = R.string.notification_intercom_call_terminated_channel_title,
                channelDescription = R.string.notification_intercom_call_terminated_channel_description,
                channelImportance = NotificationManager.IMPORTANCE_HIGH,
                context = context,
                "channel_group_door_station"
            )
            "notification_channel_door_station" -> create(
                notificationChannelId = notificationChannelId,
                channelName = R.string.notification_intercom_answered_by_other_channel_title,
                channelDescription = R.string.notification_intercom_answered_by_other_channel_description,
                channelImportance = NotificationManager.IMPORTANCE_HIGH,
                context = context,
                "channel_group_door_station"
            )
            "notification_server_message" -> create(
                notificationChannelId = notificationChannelId,
                channelName = R.string.notification_server_message_channel_title,
                channelDescription = R.string.notification_server_message_channel_description,
                channelImportance = NotificationManager.IMPORTANCE_HIGH,
                context = context,
                channelGroupId = null
            )
            "notification_local_foreground_service" -> create(
                notificationChannelId = notificationChannelId,
                channelName = R.string.notification_local_channel_title,
                channelDescription = R.string.notification_local_channel_description,
                channelImportance = NotificationManager.IMPORTANCE_HIGH,
                context = context,
                channelGroupId = null
            )
            "door_station_call_channel_id" -> create(
                notificationChannelId = notificationChannelId,
                channelName = com.dortedex.lib.doorstation.R.string.door_station_notification_channel_name,
                channelDescription = com.dortedex.lib.doorstation.R.string.door_station_notification_channel_description,
                channelImportance = NotificationManager.IMPORTANCE_HIGH,
                context = context,
                "channel_group_door_station"
            )
            "notification_application_status" -> create(
                notificationChannelId = notificationChannelId,
                channelName = R.string.notification_application_status_channel_title,
                channelDescription = R.string.notification_application_status_channel_description,
                channelImportance = NotificationManager.IMPORTANCE_LOW,
                context = context,
                channelGroupId = null
            )
            else -> throw IllegalArgumentException("Channel id not defined: $notificationChannelId")
        }
    }

    /**
     * Only "channel_group_door_station" is accepted; any other id throws, so a new group id in
     * createChannel also needs a branch here.
     */
    private fun createChannelGroup(groupId: String, context: Context) {
        if (groupId != "channel_group_door_station") {
            throw IllegalArgumentException("Channel group id not defined: $groupId")
        } else {
            val groupName = context.getString(R.string.notification_intercom_group_channel_title)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannelGroup(groupId, groupName)
            notificationManager.createNotificationChannelGroup(notificationChannel)
        }
    }

    /**
     * Posts one door-station event with a group summary. The channel is picked by comparing
     * doorStationEvent with localized strings, and the notification id is eventId.hashCode(), so
     * reposting the same eventId replaces the earlier notification rather than adding one.
     */
    fun showDoorStationEventNotification(
        context: Context,
        camera: Camera,
        system: SystemInfo,
        deepLinkTimestamp: String,
        creationTimestamp: String,
        doorStationEvent: String,
        eventId: String,
        snapshot: Bitmap? = null
    ) {
        val notificationBuilder = createBaseNotificationDoorStationEvent(context, doorStationEvent)
            .setContentTitle(
                context.getString(
                    R.string.intercom_notification_title,
                    camera.name
                )
            )
            .setAutoCancel(true)
            .setContentText(doorStationEvent)
            .setContentIntent(
                LinkSessionHandler.createNotificationDeepLink(
                    LinkSessionHandler.NotificationTargetActivity.PLAYBACK,
                    AcsApplication.context,
                    system.systemId,
                    camera.cameraId,
                    eventId,
                    deepLinkTimestamp,
                    creationTimestamp,
                    system.databaseId
                )
            )

        // With a snapshot, the body goes into the big-picture summary line and the image is also
        // the large icon; without one, the body is the expanded big text.
        val bodyText = createNotificationBody(context, doorStationEvent, creationTimestamp, system)
        snapshot?.let {
            notificationBuilder.setLargeIcon(snapshot).setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(snapshot).setSummaryText(bodyText)
            )
        } ?: notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(bodyText))

        // Keeps the event from sounding while the door-station service is running.
        if (DoorStationNotificationService.isServiceRunning()) {
            notificationBuilder.setSilent(true)
        }

        // Builds the group summary from the same base so it shares the channel and group key; it
        // is silent so only the child notification can alert.
        val notificationBuilderGroup = createBaseNotificationDoorStationEvent(context, doorStationEvent)
            .setGroupSummary(true)
            .setAutoCancel(true)
            .setSilent(true)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The child is posted before the summary.
        notificationManager.notify(eventId.hashCode(), notificationBuilder.build())
        notificationManager.notify(
            DOOR_STATION_NOTIFICATION_SUMMARY_ID,
            notificationBuilderGroup.build()
        )
    }

    /** A door-station call that nobody answered: posted on the missed-call channel. */
    fun showMissedCallNotification(context: Context, camera: Camera, system: SystemInfo, timestamp: String) {
        // Both timestamp arguments are the same value, and the event id is cameraId followed by
        // timestamp, so a repeat for the same camera and time replaces the existing notification.
        showDoorStationEventNotification(
            context, camera, system, timestamp, timestamp,
            context.getString(R.string.intercom_missed_call), "${camera.cameraId}$timestamp"
        )
    }

    /** A door-station call that another device answered. */
    fun showAnsweredByOtherNotification(context: Context, camera: Camera, system: SystemInfo, timestamp: String) {
        // Same id scheme as the missed call, so a missed-call and an answered-elsewhere
        // notification for the same camera and timestamp share one notification id.
        showDoorStationEventNotification(
            context, camera, system, timestamp, timestamp,
            context.getString(R.string.intercom_answered_by_other), "${camera.cameraId}$timestamp"
        )
    }

    /**
     * A server notification of [system], titled with [camera] when it names one. A camera
     * notification opens that camera's recording at the event; a system notification opens the system.
     */
    fun showNotificationFromACSServer(
        context: Context, system: SystemInfo, camera: Camera?, eventId: String, message: String, timestamp: String
    ) {
        // With no camera, the camera id is passed as null and the link targets MULTIVIEW instead
        // of PLAYBACK.
        val deepLink = LinkSessionHandler.createNotificationDeepLink(
            if (camera != null) LinkSessionHandler.NotificationTargetActivity.PLAYBACK
            else LinkSessionHandler.NotificationTargetActivity.MULTIVIEW,
            context,
            system.systemId,
            camera?.cameraId,
            eventId,
            timestamp,
            timestamp,
            system.databaseId
        )
        // The title falls back from the camera name to the system name to an empty string.
        showNotificationFromACSServer(context, camera?.name ?: system.name ?: "", message, eventId, deepLink, timestamp, system)
    }

    /**
     * Posts a server message under its own group key and summary id, separate from the
     * door-station group; the caller supplies the deep link.
     */
    fun showNotificationFromACSServer(
        context: Context, messageTitle: String, message: String,
        eventId: String, deepLinkIntent: PendingIntent, timestamp: String, system: SystemInfo, snapshot: Bitmap? = null
    ) {
        val notificationBuilder = createBaseNotificationFromAcsServer(context)
            .setContentTitle(messageTitle)
            .setContentText(message)
            .setContentIntent(deepLinkIntent)
            .setAutoCancel(true)

        // Same body rules as door-station events: timestamp parsed via parseEventTime, falling
        // back to the bare message when parsing fails.
        val bodyText = createNotificationBody(context, message, timestamp, system)
        snapshot?.let {
            notificationBuilder.setLargeIcon(snapshot).setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(snapshot).setSummaryText(bodyText)
            )
        } ?: notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(bodyText))

        // Silenced under the same condition as door-station events.
        if (DoorStationNotificationService.isServiceRunning()) {
            notificationBuilder.setSilent(true)
        }

        val notificationBuilderGroup = createBaseNotificationFromAcsServer(context)
            .setGroupSummary(true)
            .setAutoCancel(true)
            .setSilent(true)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Like the door-station path, the id is eventId.hashCode(), so the same eventId replaces
        // its earlier notification.
        notificationManager.notify(eventId.hashCode(), notificationBuilder.build())
        notificationManager.notify(
            SERVER_NOTIFICATION_SUMMARY_ID,
            notificationBuilderGroup.build()
        )
    }

    /**
     * Builds and registers one channel; when a group id is given, the group is registered first so
     * the channel can be attached to it.
     */
    private fun create(
        notificationChannelId: String,
        @StringRes channelName: Int,
        @StringRes channelDescription: Int,
        channelImportance: Int,
        context: Context,
        channelGroupId: String?,
    ) {
        val notificationChannel =
            NotificationChannel(
                notificationChannelId,
                context.getString(channelName),
                channelImportance
            )
        notificationChannel.description = context.getString(channelDescription)

        // A null group leaves the channel ungrouped.
        channelGroupId?.let {
            createChannelGroup(channelGroupId, context)
            notificationChannel.group = channelGroupId
        }
        // Only the incoming-call channel gets ringtone sound, vibration, hidden badge and public
        // lockscreen visibility. Android fixes sound and vibration once a channel exists, so
        // changing these has no effect on installs that already created it.
        if (notificationChannelId == "door_station_call_channel_id") {
            val ringtoneUri = RingtoneRetriever(context).retrieveRingtoneUri()
            // Marks the sound as a ringtone so it plays as call audio rather than a short
            // notification sound.
            val audioAttr =
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build()
            notificationChannel.setShowBadge(false)
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = DoorStationCallChannel.VIBRATION_PATTERN
            notificationChannel.setSound(ringtoneUri, audioAttr)
            notificationChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        }
        // All channel settings are applied before this call; later changes to the object are not
        // registered.
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * Creates the server-message channel on every call so the builder never refers to a missing
     * channel.
     */
    private fun createBaseNotificationFromAcsServer(context: Context): NotificationCompat.Builder {
        createChannel("notification_server_message", context)
        // The priority covers pre-channel Android versions, where importance is read from the
        // notification instead of the channel.
        return NotificationCompat.Builder(
            context,
            "notification_server_message"
        )
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.resources.getColor(R.color.notification_icon, null))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setGroup(GROUP_KEY_SERVER_NOTIFICATION)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
            .setOnlyAlertOnce(true)
    }

    /**
     * The message text decides the channel, so callers must pass the exact localized string for
     * missed or answered-by-other events to land on those channels.
     */
    private fun createBaseNotificationDoorStationEvent(
        context: Context, message: String
    ): NotificationCompat.Builder {
        // Any text that matches neither string, including server or custom event text, goes to the
        // call-terminated channel.
        val channelId = when {
            message == context.getString(R.string.intercom_missed_call) -> {
                createChannel(
                    "notification_channel_door_station_missed_call",
                    context
                )
                "notification_channel_door_station_missed_call"
            }
            message == context.getString(R.string.intercom_answered_by_other) -> {
                createChannel(
                    "notification_channel_door_station",
                    context
                )
                "notification_channel_door_station"
            }
            else -> {
                createChannel(
                    "notification_channel_door_station_call_terminated",
                    context
                )
                "notification_channel_door_station_call_terminated"
            }
        }
        // Unlike the server base, no priority, visibility or group-alert behavior is set here.
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.resources.getColor(R.color.notification_icon, null))
            .setGroup(GROUP_KEY_DOOR_STATION)
            .setOnlyAlertOnce(true)
    }

    /**
     * Shared formatter for event timestamps, read as UTC. Its pattern has seven fraction digits,
     * but parseEventTime cuts the input to 23 characters: the date, the time and three digits.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSSS", Locale.ROOT).apply {
        // A zero-offset zone, so a timestamp's clock value is taken as UTC.
        timeZone = SimpleTimeZone(0, "UTC")
    }

    /**
     * The time of an event timestamp in dateFormat, or null when it does not match. Only the
     * first three fractional digits (milliseconds) are parsed.
     */
    fun parseEventTime(timestamp: String): Date? = dateFormat.parse(timestamp.take(23), ParsePosition(0))

    /**
     * Builds the expanded body: the description plus the event time, and an indicator when the
     * server's zone is used. Example: "12:30:05.123" as UTC on a device at UTC+2 in 24-hour mode
     * renders "14:30:05" with an empty indicator.
     */
    private fun createNotificationBody(
        context: Context,
        description: String,
        startOfStream: String,
        system: SystemInfo
    ): String {
        // The format follows the device's 12- or 24-hour setting; Locale.ROOT keeps the digits and
        // the AM/PM marker unlocalized.
        val format =
            if (DateFormat.is24HourFormat(context)) SimpleDateFormat(
                "HH:mm:ss", Locale.ROOT
            ) else SimpleDateFormat("hh:mm:ss a", Locale.ROOT)
        // The server zone is used only when the user chose it and the system's API version
        // supports time zones; otherwise the device zone is used.
        val timezoneIndicator: String = if (SettingsPrefsHelper.useServerTimeZone()
                && system.apiVersion.isGreaterThanOrEqual(SystemAcsApiRepository.TIME_ZONE_REQUIRE_API_VERSION)
            ) {
            // system.timeZone goes to TimeZone.getTimeZone, which falls back to GMT for an id it
            // does not recognize.
            format.timeZone = TimeZone.getTimeZone(system.timeZone)
            context.getString(R.string.notification_local_time_zone)
        } else {
            // Device zone with no indicator.
            format.timeZone = TimeZone.getDefault()
            ""
        }

        val eventDate = parseEventTime(startOfStream)
        // An unparsable timestamp yields the description alone, with no time.
        return if (eventDate != null) {
            // The summary string takes three arguments in this order: description, formatted time,
            // indicator.
            String.format(
                context.getString(R.string.event_occurred_notification_summary),
                description,
                format.format(eventDate.time),
                timezoneIndicator
            )
        } else {
            description
        }
    }
}
