/*
 * Names the two kinds of event subscription: local notifications and secure entry door lock
 * events.
 */
package com.dortedex.acs.acsapi.repositories

enum class EventsSubscriptionType {

    LOCAL_NOTIFICATIONS,

    SECURE_ENTRY_DOOR_LOCK_EVENTS,

}
