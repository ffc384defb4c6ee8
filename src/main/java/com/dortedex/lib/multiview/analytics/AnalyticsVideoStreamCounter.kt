package com.dortedex.lib.multiview.analytics

/**
 * Counts a tile's successful stream starts, the retries of the start under way and all retries
 * (the door-station call analytics report the total).
 */
class AnalyticsVideoStreamCounter {
    var successfulStreamStarts = 0
        private set
    var totalStreamStartRetries = 0
        private set
    private var currentStreamStartRetryAttempts = 0

    fun increaseSuccessfulStreamStarts() {
        successfulStreamStarts++
    }

    fun increaseCurrentStreamStartRetryAttempts() {
        currentStreamStartRetryAttempts++
        totalStreamStartRetries++
    }

    fun getCurrentStreamStartRetryAttempts(): Int = currentStreamStartRetryAttempts

    fun resetCurrentStreamStartRetryAttempts() {
        currentStreamStartRetryAttempts = 0
    }
}
