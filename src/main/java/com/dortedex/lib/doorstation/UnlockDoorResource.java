package com.dortedex.lib.doorstation;

/**
 * Handed to DoorStationResource.unlockDoor: the resource reports through it whether the door was
 * unlocked.
 */
public class UnlockDoorResource {

    public interface UnlockDoorListener {
        void onDoorUnlocked();

        void onDoorUnlockFailed(String reason);
    }

    private final UnlockDoorListener listener;

    public UnlockDoorResource(UnlockDoorListener listener) {
        this.listener = listener;
    }

    public void doorUnlocked() {
        listener.onDoorUnlocked();
    }

    public void doorUnlockFailed(String reason) {
        listener.onDoorUnlockFailed(reason);
    }
}
