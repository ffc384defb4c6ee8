/*
 * Enumerates the three system-creator modes: ADD, EDIT and DISCOVERY.
 */
package com.dortedex.acs.navigation.manage.create

enum class SystemCreatorMode {
    ADD,
    EDIT,
    DISCOVERY
}
