/*
 * Pulls single fields out of incoming notification JSON, and most getters turn the org.json
 * JSONException into a NotificationsException whose text names the field that failed. Some methods
 * take the raw notification string and parse it again on every call; others take an object that
 * was already extracted. A caller therefore first gets the payload with getPayload and then drills
 * down with getPayloadMessage and the camera and id getters. A separate string helper derives a
 * server id from a system id by splitting on one of two separators.
 */
package com.dortedex.acs.accws.notifications;

import static com.dortedex.acs.accws.notifications.NotificationApi.FCM_PARAMETER_CAMERA;
import static com.dortedex.acs.accws.notifications.NotificationApi.FCM_PARAMETER_EVENT_TYPE;
import static com.dortedex.acs.accws.notifications.NotificationApi.FCM_PARAMETER_ID;
import static com.dortedex.acs.accws.notifications.NotificationApi.FCM_PARAMETER_MESSAGE_ID;
import static com.dortedex.acs.accws.notifications.NotificationApi.FCM_PARAMETER_MESSAGE_INNER;
import static com.dortedex.acs.accws.notifications.NotificationApi.FCM_PARAMETER_NOTIFICATIONMESSAGE;
import static com.dortedex.acs.accws.notifications.NotificationApi.FCM_PARAMETER_PAYLOAD_TIMESTAMP;
import static com.dortedex.acs.accws.notifications.NotificationApi.FCM_PARAMETER_SENDER_ID;
import static com.dortedex.acs.accws.notifications.NotificationApi.FCM_PARAMETER_SERVERID;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {
    /**
     * getServerId(String) tries these separators in order: "#" is checked first, so an id that
     * holds both characters is split on "#" only.
     */
    private static final String CAMERA_ID_SPLITTER_OLD = "#";
    private static final String CAMERA_ID_SPLITTER_NEW = "_";

    private NotificationParser() {
        // Should not be instantiated
    }

    /**
     * Reads the nested object under "Message"; the org.json getter throws when the key is missing
     * or is not an object, and that is rethrown here.
     */
    public static JSONObject getPayloadMessage(JSONObject notificationData) throws NotificationsException {
        try {
            return notificationData.getJSONObject(FCM_PARAMETER_MESSAGE_INNER);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message payload data", e);
        }
    }

    /**
     * Expects the "Camera" key to hold an object; callers that allow it to be absent use
     * getOptCameraMessage instead.
     */
    public static JSONObject getMessageCamera(JSONObject payloadMessage) throws NotificationsException {
        try {
            return payloadMessage.getJSONObject(FCM_PARAMETER_CAMERA);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message camera data", e);
        }
    }

    public static String getServerId(JSONObject cameraObject) throws NotificationsException {
        try {
            return cameraObject.getString(FCM_PARAMETER_SERVERID);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification server id", e);
        }
    }

    /**
     * Returns null instead of throwing when "Camera" is absent or not an object, so callers must
     * check the result.
     */
    public static JSONObject getOptCameraMessage(JSONObject payload) throws NotificationsException {
        return payload.optJSONObject(FCM_PARAMETER_CAMERA);
    }

    public static String getServerNotificationMessage(JSONObject notificationData) throws NotificationsException {
        try {
            return notificationData.getString(FCM_PARAMETER_NOTIFICATIONMESSAGE);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming server notification message event", e);
        }
    }

    /**
     * Parses the whole raw string and returns its "payload" object; malformed JSON and a missing
     * key both end in the same NotificationsException.
     */
    public static JSONObject getPayload(String remoteData) throws NotificationsException {
        try {
            return new JSONObject(remoteData)
                    .getJSONObject(NotificationApi.FCM_PARAMETER_PAYLOAD);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message payload", e);
        }
    }

    /**
     * Reads "MessageId" straight from the object passed in, so the caller must pass the payload
     * that holds that key.
     */
    public static String getMessageId(JSONObject payload) throws NotificationsException {
        try {
            return payload.getString(FCM_PARAMETER_MESSAGE_ID);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message id", e);
        }
    }

    /**
     * Reads "timestamp" from the top level of the raw string, not from inside the payload, and
     * returns it as unparsed text.
     */
    public static String getTimeStamp(String remoteData) throws NotificationsException {
        try {
            return new JSONObject(remoteData)
                    .getString(FCM_PARAMETER_PAYLOAD_TIMESTAMP);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification timestamp", e);
        }
    }

    /**
     * Same lookup as getMessageId, with the same error text.
     */
    public static String getPayloadMessageId(JSONObject payload) throws NotificationsException {
        try {
            return payload.getString(FCM_PARAMETER_MESSAGE_ID);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message id", e);
        }
    }

    /**
     * Each string-based getter parses remoteData again, so reading several fields costs one full
     * parse per field.
     */
    public static String getSenderId(String remoteData) throws NotificationsException {
        try {
            return new JSONObject(remoteData)
                    .getString(FCM_PARAMETER_SENDER_ID);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification senderId", e);
        }
    }

    /**
     * Collects the "Id" of each array element in order; an empty array yields an empty list, and a
     * single bad element aborts the whole parse rather than being skipped.
     */
    public static ArrayList<String> parseCameras(JSONArray camerasMessage) throws NotificationsException {
        ArrayList<String> cameras = new ArrayList<>();
        try {
            for (int i = 0; i < camerasMessage.length(); i++) {
                cameras.add(camerasMessage.getJSONObject(i).getString(FCM_PARAMETER_ID));
            }
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message for cameras", e);
        }

        return cameras;
    }

    public static String parseCamera(JSONObject cameraMessage) throws NotificationsException {
        try {
            return cameraMessage.getString(FCM_PARAMETER_ID);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message payload data", e);
        }
    }

    public static String getEventType(String remoteData) throws NotificationsException {
        try {
            return new JSONObject(remoteData)
                    .getString(FCM_PARAMETER_EVENT_TYPE);
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse incoming notification message event type", e);
        }
    }

    public static String getServerId(String systemId) {
        // systemId can be of two different forms, separated either by "#" or by "_",
        // i.e. "127.0.0.1#ACC-0123456789" or "54B5F287-944B-4F79-9FEA-DF5549000111_ACC-0123456789"
        // The second part is returned if present, otherwise the id is returned as is.
        String serverId = systemId;

        // Trying "#" first means "x#y_z" yields "y_z". A trailing separator, as in "abc#", splits
        // into one part, so the id comes back unchanged.
        if (systemId.contains(CAMERA_ID_SPLITTER_OLD)) {
            String[] originalIdParts = systemId.split(CAMERA_ID_SPLITTER_OLD);
            if (originalIdParts.length >= 2) {
                serverId = originalIdParts[1];
            }
        } else if (systemId.contains(CAMERA_ID_SPLITTER_NEW)) {
            // Example: "host_ACC-1" splits into "host" and "ACC-1" and returns "ACC-1"; when there
            // are more separators, only the second part is kept.
            String[] originalIdParts = systemId.split(CAMERA_ID_SPLITTER_NEW);
            if (originalIdParts.length >= 2) {
                serverId = originalIdParts[1];
            }
        }

        return serverId;
    }
}
