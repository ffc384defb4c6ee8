package com.dortedex.lib.doorstation;

import androidx.annotation.NonNull;

/** A warning shown on the call screen: its kind, title and text. */
public class DoorStationCallWarning {

    private final DoorStationCallWarningType type;
    private final String title;
    private final String text;

    public DoorStationCallWarning(DoorStationCallWarningType type, String title, String text) {
        this.type = type;
        this.title = title;
        this.text = text;
    }

    public DoorStationCallWarningType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /** The warning's kind as the call analytics name it. */
    public String getAnalyticsString() {
        return type.name().toLowerCase(java.util.Locale.ROOT);
    }

    @NonNull
    @Override
    public String toString() {
        return type + ": " + title;
    }
}
