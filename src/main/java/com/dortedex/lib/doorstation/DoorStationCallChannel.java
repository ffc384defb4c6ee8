package com.dortedex.lib.doorstation;

/** The notification channel of incoming door-station calls. */
public final class DoorStationCallChannel {

    public static final String CHANNEL_ID = "door_station_call_channel_id";

    /** Off, on, off in milliseconds: a one-second buzz and a one-second pause, repeated. */
    public static final long[] VIBRATION_PATTERN = new long[]{0, 1000, 1000};

    private DoorStationCallChannel() {
    }
}
