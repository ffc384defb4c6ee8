/*
 * Pairs system info with a list of cameras that may be null.
 */
package com.dortedex.acs.data

data class SystemData(
    val system: SystemInfo,
    val cameras: List<Camera>?
)
