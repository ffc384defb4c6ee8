package com.dortedex.acs.notifications.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands the local-notification actions that come as broadcasts (stop one system's connection when
 * the system is removed or changed, retry from the status notification) to the
 * [LocalNotificationService].
 */
class LocalNotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            LocalNotificationService.ACTION_STOP_SYSTEM_CONNECTION,
            LocalNotificationService.ACTION_RETRY_CONNECTION -> {
                context.startService(Intent(context, LocalNotificationService::class.java).apply {
                    action = intent.action
                    putExtra(
                        LocalNotificationService.EXTRA_SYSTEM_ID,
                        intent.getLongExtra(LocalNotificationService.EXTRA_SYSTEM_ID, -1L)
                    )
                })
            }
        }
    }
}
