/*
 * Snapshot type for Connection.statistics; its single field, isRelay, defaults to false.
 */
package com.dortedex.webrtc

data class ConnectionStatistics(val isRelay: Boolean = false)
