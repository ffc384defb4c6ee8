/*
 * Holds a server's name, id, display version and time zone as strings.
 */
package com.dortedex.acs.data

data class ParsedSystem(
    val serverName: String,
    val serverId: String,
    val serverDisplayVersion: String,
    val timeZone: String
)
