/*
 * Converts topic strings to event types, dropping any topic without a matching value.
 */
@file:JvmName("NotificationEventTypeKt")

package com.dortedex.acs.remote.notificationservice

internal fun List<String>.toNotificationEventTypes(): List<NotificationEventType> {
    return mapNotNull { NotificationEventType.from(it) }
}
