package com.dortedex.mobileapps.rtspclient.lib;

/**
 * The timebase of a stream's timestamps (numerator/denominator seconds a tick) and the stream's
 * creation time ("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", UTC), null when the stream has none.
 */
public class RtspStreamTimeInfo {

    private final long timebaseNumerator;
    private final long timebaseDenominator;
    private final String creationTime;

    public RtspStreamTimeInfo(long timebaseNumerator, long timebaseDenominator, String creationTime) {
        this.timebaseNumerator = timebaseNumerator;
        this.timebaseDenominator = timebaseDenominator;
        this.creationTime = creationTime;
    }

    public long getTimebaseNumerator() {
        return timebaseNumerator;
    }

    public long getTimebaseDenominator() {
        return timebaseDenominator;
    }

    public String getCreationTime() {
        return creationTime;
    }
}
