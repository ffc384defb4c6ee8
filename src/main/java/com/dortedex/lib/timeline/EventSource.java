/*
 * Names where a timeline lane's events come from: a camera's serial number (or id) and one of its
 * video sources. Used as the key of lanes, stored timeboxes and event searches.
 */
package com.dortedex.lib.timeline;

import androidx.annotation.NonNull;

import java.util.Objects;

public class EventSource {

    private final String serialNumber;
    private final int videoSource;

    public EventSource(String serialNumber, int videoSource) {
        this.serialNumber = serialNumber;
        this.videoSource = videoSource;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getVideoSource() {
        return videoSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventSource)) return false;
        EventSource other = (EventSource) o;
        return videoSource == other.videoSource && Objects.equals(serialNumber, other.serialNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serialNumber, videoSource);
    }

    @NonNull
    @Override
    public String toString() {
        return serialNumber + "_" + videoSource;
    }
}
