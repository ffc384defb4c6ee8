/*
 * Pairs each notification event type with the topic string the service uses and converts between
 * the two. The three door-station types are also grouped, with their topics, in ready-made lists.
 */
package com.dortedex.acs.remote.notificationservice

enum class NotificationEventType(val topic: String) {
    DOOR_STATION_STATE_CHANGED("doorStationStateChanged"),
    DOOR_STATION_ACCEPTED_BY_REMOTE("doorStationStateChangedAcceptedByRemote"),
    DOOR_STATION_NO_ANSWER("doorStationStateChangedNoAnswer"),
    CUSTOM_NOTIFICATION("customNotification");

    companion object {
        val doorStationEventTypes: List<NotificationEventType> = listOf(DOOR_STATION_STATE_CHANGED, DOOR_STATION_ACCEPTED_BY_REMOTE, DOOR_STATION_NO_ANSWER)
        val doorStationTopics: List<String> = doorStationEventTypes.map { it.topic }

        /**
         * Matches the topic exactly and case-sensitively. A null or unknown topic yields null.
         */
        fun from(topic: String?): NotificationEventType? {
            return values().find { it.topic == topic }
        }
    }
}
