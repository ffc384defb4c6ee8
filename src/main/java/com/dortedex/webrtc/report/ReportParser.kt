/*
 * Reduces a WebRTC stats report to a single flag saying whether a relay candidate is in use. It
 * finds the nominated candidate pair, looks up the stats entries it references, and reads their
 * candidate types.
 */
package com.dortedex.webrtc.report

import com.dortedex.lib.log.AxisLog
import com.dortedex.webrtc.ConnectionStatistics
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

internal class ReportParser {
    companion object {
        private const val TAG = "WebRTC - ReportParser"

        private const val CANDIDATE_PAIR = "candidate-pair"
        private const val LOCAL_CANDIDATE_ID = "localCandidateId"
        private const val REMOTE_CANDIDATE_ID = "remoteCandidateId"
        private const val CANDIDATE_TYPE = "candidateType"
        private const val NOMINATED = "nominated"
        private const val RELAY = "relay"
        private const val UNKNOWN = "unknown"

        /**
         * Both candidate types start as "unknown" and are only overwritten when a referenced stats
         * entry is found. If the pair's local id is L1 with type "host" and its remote id is R1
         * with type "relay", the result is isRelayUsed = true.
         */
        fun parse(report: RTCStatsReport): ConnectionStatistics {
            var localCandidate: String? = UNKNOWN
            var remoteCandidate: String? = UNKNOWN

            try {
                report.statsMap.values.forEach { stat ->
                    // Check if current candidate pair is the one that has been nominated,
                    // then assign local and remote candidate to the variables above
                    if (stat.type == CANDIDATE_PAIR && stat.members[NOMINATED] == true) {
                        // A missing or non-String id becomes null, which matches no stats id, so
                        // that side keeps its previous value.
                        val currentLocalCandidateId = stat.members[LOCAL_CANDIDATE_ID] as? String
                        val currentRemoteCandidateId = stat.members[REMOTE_CANDIDATE_ID] as? String

                        // Scans the whole report again for each nominated pair. If more than one
                        // pair is nominated, the last match in map order wins.
                        report.statsMap.values.forEach { rtcStats ->
                            if (rtcStats.id == currentLocalCandidateId) {
                                // A non-String candidateType sets the value to null, not
                                // "unknown".
                                localCandidate = rtcStats.members[CANDIDATE_TYPE] as? String
                            }
                            if (rtcStats.id == currentRemoteCandidateId) {
                                remoteCandidate = rtcStats.members[CANDIDATE_TYPE] as? String
                            }
                        }
                    }
                }
            } catch (e: ClassCastException) {
                AxisLog.e(TAG, "Class cast error parsing report: ${e.message}", e)
            } catch (e: NullPointerException) {
                AxisLog.e(TAG, "Null pointer error parsing report: ${e.message}", e)
            } catch (e: Exception) {
                AxisLog.e(TAG, "General error parsing report: ${e.message}", e)
            }

            // Any exception above is only logged, so values assigned before the failure are still
            // used here.
            val isRelayUsed = localCandidate == RELAY || remoteCandidate == RELAY
            AxisLog.d(TAG, "Connection candidate for local: [$localCandidate] remote: [$remoteCandidate] isRelayUsed: $isRelayUsed")

            return ConnectionStatistics(
                isRelay = isRelayUsed
            )
        }
    }
}
