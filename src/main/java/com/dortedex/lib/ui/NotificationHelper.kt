/*
 * Posts notifications through four overloads that all end in the PendingIntent overload. The plain
 * overload supplies an empty Intent, the gallery overload builds an image intent, and the Intent
 * overload wraps any intent as an activity PendingIntent. The last overload builds an
 * auto-cancelling notification on the given channel and posts it under the given id, so reusing an
 * id replaces the earlier notification.
 */
package com.dortedex.lib.ui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat

class NotificationHelper {
    fun showNotification(
        context: Context,
        drawableId: Int,
        title: String,
        message: String,
        notificationId: Int,
        channelId: String,
        style: NotificationCompat.Style? = null,
        color: Int = 0
    ) {
        // A new Intent with no action or data is passed, so even plain notifications get a content
        // PendingIntent.
        showNotification(context, drawableId, title, message, Intent(), notificationId, channelId, style, color)
    }

    fun showGalleryNotification(
        context: Context,
        image: Uri,
        drawableId: Int,
        title: String,
        message: String,
        intentAction: String,
        notificationId: Int,
        channelId: String,
        style: NotificationCompat.Style? = null,
        color: Int = 0
    ) {
        val intent = Intent(intentAction, image)
        // Data and type are set together because Intent.setData clears any type; the image
        // wildcard lets image-handling activities match.
        intent.setDataAndType(image, "image/*")
        // This grant lets the opened activity read the content URI without holding its own
        // permission for it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        showNotification(context, drawableId, title, message, intent, notificationId, channelId, style, color)
    }

    fun showNotification(
        context: Context,
        drawableId: Int,
        title: String,
        message: String,
        intent: Intent,
        notificationId: Int,
        channelId: String,
        style: NotificationCompat.Style? = null,
        color: Int = 0
    ) {
        // FLAG_IMMUTABLE stops the receiver from changing the wrapped intent, and FLAG_ONE_SHOT
        // allows it to be sent only once.
        showNotification(
            context,
            drawableId,
            title,
            message,
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
            ),
            notificationId,
            channelId,
            style,
            color
        )
    }

    fun showNotification(
        context: Context,
        drawableId: Int,
        title: String,
        message: String,
        pendingIntent: PendingIntent?,
        notificationId: Int,
        channelId: String,
        style: NotificationCompat.Style? = null,
        color: Int = 0
    ) {
        // A null style and color 0 leave the builder's defaults in place; setAutoCancel removes
        // the notification when tapped.
        val notification = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(drawableId)
            .setStyle(style)
            .setColor(color)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, notification)
    }
}
