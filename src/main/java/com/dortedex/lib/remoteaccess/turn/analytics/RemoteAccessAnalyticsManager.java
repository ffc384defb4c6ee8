package com.dortedex.lib.remoteaccess.turn.analytics;

import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;

/**
 * A manager for remote access analytics.
 */
public enum RemoteAccessAnalyticsManager {
    INSTANCE;

    /**
     * Static, so every caller shares the one installed instance.
     */
    private static RemoteAccessAnalytics remoteAccessAnalytics;

    /**
     * Used to set the {@link RemoteAccessAnalytics} to handle data.
     *
     * @param remoteAccessAnalytics - The analytics to send data to.
     */
    public void setRemoteAccessAnalytics(RemoteAccessAnalytics remoteAccessAnalytics) {
        RemoteAccessAnalyticsManager.remoteAccessAnalytics = remoteAccessAnalytics;
    }

    /**
     * Used to fetch the analytics used to send data again.
     *
     * @return - An instance of the set analytics. If none is ever set it will be stubbed.
     */
    public RemoteAccessAnalytics getRemoteAccessAnalytics() {
        // Callers never get null. The first read without a set value installs a no-op stub, a
        // later set replaces it, and setting null makes the next read install a new stub.
        if (remoteAccessAnalytics != null) {
            return remoteAccessAnalytics;
        }

        remoteAccessAnalytics = new RemoteAccessAnalyticsStub();
        return remoteAccessAnalytics;
    }

    /**
     * A stubbed analytics implementation
     */
    private class RemoteAccessAnalyticsStub implements RemoteAccessAnalytics {

        @Override
        public void logDataChannelCreated(String protocol, String url) {

        }

        @Override
        public void logGetDeviceSignalChannel(boolean success, String deviceId, AccWsErrorData errorData) {

        }
    }
}
