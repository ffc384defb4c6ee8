/*
 * Call lifecycle states, stored by their description text; from() maps text back by exact,
 * case-sensitive match and gives null when nothing matches.
 */
package com.dortedex.acs.database.notification

enum class CallState(val description: String) {
    INITIATED("Initiated"),
    ACCEPTED_BY_REMOTE("Accepted_By_Remote"),
    ANSWERED_BY_USER("Answered_By_User"),
    NO_ANSWER("No_Answer"),
    TERMINATED("Terminated");

    companion object {
        fun from(description: String?) = values().firstOrNull { it.description == description }
    }
}
