/*
 * Assembles a UserAgent value from a fixed application identifier and version, plus the device's
 * manufacturer, model and API level read from android.os.Build.
 */
package com.dortedex.acs.utilities

import android.os.Build
import com.dortedex.model.entity.UserAgent

class UserAgentHeaderFactory {

    fun create(): UserAgent {
        // The version is a literal here and is not read from the package, so it changes only when
        // edited.
        val software = UserAgent.SoftwareInfo(
            applicationIdentifier = APPLICATION_IDENTIFIER,
            softwareVersion = "6.2.2"
        )
        val hardware = UserAgent.HardwareInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            version = Build.VERSION.SDK_INT
        )
        return UserAgent(
            softwareInfo = software,
            hardwareInfo = hardware
        )
    }

    companion object {
        private const val APPLICATION_IDENTIFIER = "Android ACS Pro"
    }
}
