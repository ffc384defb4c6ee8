package com.dortedex.acs.navigation.manage.create

/**
 * The 'mode' of the system creator.
 */
enum class CreatorMode {
    /**
     * ADD is the default mode when navigation arguments carry no mode.
     */
    EDIT, ADD, DISCOVERY
}
