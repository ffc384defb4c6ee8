package com.dortedex.lib.doorstation;

/** Why a call can not carry the user's voice to the door station. */
public enum DoorStationCallWarningType {
    NO_AUDIO_TRANSMIT_PERMISSION,
    NO_MIC_PERMISSION,
    AUDIO_TRANSMIT_FAILURE
}
