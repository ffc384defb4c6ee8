/*
 * Maps raw event type strings from remote notifications to a closed set of singleton types,
 * grouped into intercom events and action-rule events. Undefined is the fallback. The top-level
 * from tries the intercom group first and only consults the action-rule group when that gives
 * Undefined, so a string matching neither group ends as Undefined.
 */
package com.dortedex.acs.notifications.remote

sealed class RemoteEventV2Type(val rawType: String) {
    sealed class Intercom(rawType: String) : RemoteEventV2Type(rawType) {
        companion object {
            /**
             * Lists every Intercom object by hand, so a new Intercom object must be added here and
             * in from below; neither is derived from the sealed hierarchy.
             */
            val intercomTypes: Set<Intercom> = setOf(
                Initiated,
                NoAnswer,
                AcceptedByRemote,
                Terminated
            )

            /**
             * Matches the whole string exactly, so any difference in case or whitespace gives
             * Undefined.
             */
            fun from(type: String): RemoteEventV2Type {
                return when (type) {
                    Initiated.rawType -> Initiated
                    NoAnswer.rawType -> NoAnswer
                    AcceptedByRemote.rawType -> AcceptedByRemote
                    Terminated.rawType -> Terminated
                    else -> Undefined
                }
            }
        }

        object Initiated : Intercom("com.dortedex.acs.pro.intercom.initiated")
        object NoAnswer : Intercom("com.dortedex.acs.pro.intercom.noanswer")
        object AcceptedByRemote : Intercom("com.dortedex.acs.pro.intercom.acceptedbyremote")
        object Terminated : Intercom("com.dortedex.acs.pro.intercom.terminated")
    }

    sealed class ActionRule(rawType: String) : RemoteEventV2Type(rawType) {
        companion object {
            fun from(type: String): RemoteEventV2Type {
                return when (type) {
                    CustomNotification.rawType -> CustomNotification
                    else -> Undefined
                }
            }
        }

        object CustomNotification : ActionRule("com.dortedex.acs.pro.actionrule.customnotification")
    }

    object Undefined : RemoteEventV2Type("")

    companion object {
        fun from(type: String): RemoteEventV2Type {
            // For example, "com.dortedex.acs.pro.actionrule.customnotification" gives Undefined from
            // Intercom.from, so ActionRule.from is tried and returns CustomNotification.
            return Intercom.from(type).takeIf { it !is Undefined }
                ?: ActionRule.from(type)
        }
    }
}
