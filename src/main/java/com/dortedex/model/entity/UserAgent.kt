/*
 * Holds software and hardware details and renders them as a single user-agent string.
 */
package com.dortedex.model.entity

data class UserAgent(val softwareInfo: SoftwareInfo, val hardwareInfo: HardwareInfo) {
    data class SoftwareInfo(val applicationIdentifier: String, val softwareVersion: String)
    data class HardwareInfo(val manufacturer: String, val model: String, val version: Int)

    /**
     * For example, app "App", version "1.0", hardware "Maker", "Model", 3 gives "App/1.0 (Maker;
     * Model; 3)".
     */
    override fun toString(): String = buildString {
        append("${softwareInfo.applicationIdentifier}/${softwareInfo.softwareVersion}")
        append(" ")
        append("(")
        append("${hardwareInfo.manufacturer}; ")
        append("${hardwareInfo.model}; ")
        append(hardwareInfo.version)
        append(")")
    }
}
