/*
 * The four states a zone door can report, in declaration order.
 */
package com.dortedex.acs.navigation.accesscontrol

enum class ZoneDoorStatus {
    ACCESS,
    LOCKED,
    UNLOCKED,
    LOCKDOWN,
}
