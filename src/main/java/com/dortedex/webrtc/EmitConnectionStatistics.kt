/*
 * Parses a WebRTC stats report with ReportParser and emits the result on the statistics flow.
 */
package com.dortedex.webrtc

import com.dortedex.webrtc.report.ReportParser
import org.webrtc.RTCStatsReport

internal suspend fun WebRtcConnection.emitConnectionStatistics(report: RTCStatsReport) {
    val stats = ReportParser.parse(report)
    _statistics.emit(stats)
}
