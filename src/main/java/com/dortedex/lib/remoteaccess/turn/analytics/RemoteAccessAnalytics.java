package com.dortedex.lib.remoteaccess.turn.analytics;

import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;

/**
 * An interface defining the analytics audit points available.
 */
public interface RemoteAccessAnalytics {

    /**
     * Interface constants are implicitly public static final, so these values are shared by every
     * implementation. logFailedToCreateSocket has an empty default, so implementers such as the
     * stub need not override it.
     */
    String VALUE_HOLE_PUNCH_NEVER_TRIED_NO_WIFI = "hole_punch_never_tried_no_wifi";
    String VALUE_HOLE_PUNCH_NEVER_TRIED_UNSTABLE = "hole_punch_never_tried_unstable";
    String VALUE_HOLE_PUNCH_NEVER_TRIED_DISABLED = "hole_punch_never_tried_disabled";
    String VALUE_HOLE_PUNCH_TRIED_SUCCESSFUL = "hole_punch_successful";
    String VALUE_HOLE_PUNCH_TRIED_FAILED = "hole_punch_failed";

    /**
     * Called when a data channel has been created.
     *
     * @param connectionType - The type of connection
     * @param url            - The URI that the data channel is created for
     */
    void logDataChannelCreated(String connectionType, String url);

    /**
     * Called when a socket could not be created.
     */
    default void logFailedToCreateSocket(Exception e) {
    }

    /**
     * Called when the application is done asking the backend for the signal channel belonging to a specific device
     * id.
     *
     * @param success   - True if it was successful to get the signal channel, false if not
     * @param deviceId  - The device id that the request was made for.
     * @param errorData - The error that occurred on request, null if successful.
     */
    void logGetDeviceSignalChannel(boolean success, String deviceId, AccWsErrorData errorData);
}
