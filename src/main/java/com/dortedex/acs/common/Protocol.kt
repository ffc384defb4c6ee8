/*
 * Pairs each supported URL scheme with the prefix text written before a host.
 */
package com.dortedex.acs.common

enum class Protocol(val prefix: String) {
    HTTPS("https://"),
    HTTP("http://")
}
