/*
 * Message kinds; from() matches exact constant names and falls back to UNKNOWN for null or
 * unrecognized text.
 */
package com.dortedex.acs.database.notification

enum class MessageType {
    CUSTOM,
    DOOR_STATION,
    UNKNOWN;

    companion object {
        fun from(name: String?) = values().firstOrNull { it.name == name } ?: UNKNOWN
    }
}
