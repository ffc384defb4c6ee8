/*
 * Closes a socket, discarding any exception that close throws.
 */
package com.dortedex.acsproproxy.extensions

import java.net.Socket

fun Socket.closeSilently() {
    try {
        close()
    } catch (e: Exception) {
    }
}
