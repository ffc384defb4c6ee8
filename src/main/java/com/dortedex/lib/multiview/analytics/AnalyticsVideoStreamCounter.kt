package com.dortedex.lib.multiview.analytics

/** Counts a tile's successful stream starts and the retries of the start under way. */
class AnalyticsVideoStreamCounter {
    var successfulStreamStarts = 0
        private set
    private var currentStreamStartRetryAttempts = 0

    fun increaseSuccessfulStreamStarts() {
        successfulStreamStarts++
    }

    fun increaseCurrentStreamStartRetryAttempts() {
        currentStreamStartRetryAttempts++
    }

    fun getCurrentStreamStartRetryAttempts(): Int = currentStreamStartRetryAttempts

    fun resetCurrentStreamStartRetryAttempts() {
        currentStreamStartRetryAttempts = 0
    }
}
