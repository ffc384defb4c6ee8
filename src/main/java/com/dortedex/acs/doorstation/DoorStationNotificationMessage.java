/*
 * Turns the raw door station push notification string into a message object with final fields for
 * its id, sender, call event, timestamp and camera ids. buildFromRemoteData reads the sender and
 * timestamp from the top level and the message id from the payload. From the payload's nested
 * message object it reads the camera list and the call state, which it maps to a
 * DoorStationCallEvent.
 */
package com.dortedex.acs.doorstation;

import com.dortedex.acs.accws.notifications.NotificationApi;
import com.dortedex.acs.accws.notifications.NotificationParser;
import com.dortedex.acs.accws.notifications.NotificationsException;
import com.dortedex.lib.doorstation.DoorStationCallEvent;
import com.dortedex.lib.log.AxisLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorStationNotificationMessage {
    private static final SimpleDateFormat notificationDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    /**
     * Call state strings are matched exactly, case included, against the "CallStateChange" value.
     */
    private static final String CALL_INITIATED = "Initiated";
    private static final String CALL_ACCEPTED_BY_REMOTE = "Accepted_By_Remote";
    private static final String CALL_NO_ANSWER = "No_Answer";

    private final String messageId;
    private final String senderId;
    private final DoorStationCallEvent eventType;
    /**
     * Kept as the text from the notification, not parsed into a date.
     */
    private final String timestamp;
    private final ArrayList<String> cameras;

    private DoorStationNotificationMessage(String messageId, String senderId, DoorStationCallEvent eventType, String timestamp, ArrayList<String> cameras) {
        this.messageId = messageId;
        this.senderId = senderId;
        this.eventType = eventType;
        this.timestamp = timestamp;
        this.cameras = cameras;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns the list itself, so any change a caller makes shows in this message.
     */
    public ArrayList<String> getCameras() {
        return cameras;
    }

    public DoorStationCallEvent getEventType() {
        return eventType;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Fails with NotificationsException when a required field is missing. The NotificationParser
     * getters throw it directly, while the direct org.json lookups here throw JSONException, which
     * is wrapped with the full raw data in its message.
     */
    public static DoorStationNotificationMessage buildFromRemoteData(String remoteData) throws NotificationsException, ParseException {
        String messageId;
        String senderId;
        DoorStationCallEvent eventType;
        String timestamp;
        ArrayList<String> cameras;

        try {
            // The payload is parsed once here, but the sender and timestamp come from the top
            // level of the raw string, which NotificationParser parses again for each of them.
            JSONObject payload = NotificationParser.getPayload(remoteData);
            JSONObject payloadMessage = NotificationParser.getPayloadMessage(payload);

            messageId = NotificationParser.getMessageId(payload);
            senderId = NotificationParser.getSenderId(remoteData);
            timestamp = NotificationParser.getTimeStamp(remoteData);
            cameras = NotificationParser.parseCameras(payloadMessage.getJSONArray(NotificationApi.FCM_PARAMETER_CAMERAS));
            String callState = payloadMessage.getString(NotificationApi.FCM_PARAMETER_CALL_STATE_CHANGE);

            // Example: "Accepted_By_Remote" gives ACCEPTED_BY_REMOTE, while "accepted_by_remote"
            // or any other text falls through to UNKNOWN.
            switch (callState) {
                case CALL_INITIATED: {
                    eventType = DoorStationCallEvent.INITIATED_BY_REMOTE;
                } break;
                case CALL_ACCEPTED_BY_REMOTE: {
                    eventType = DoorStationCallEvent.ACCEPTED_BY_REMOTE;
                } break;
                case CALL_NO_ANSWER: {
                    eventType = DoorStationCallEvent.NO_ANSWER_BY_REMOTE;
                } break;
                // An unknown state is logged and still produces a message rather than failing, so
                // callers must handle UNKNOWN.
                default:{
                    AxisLog.e("Unknown call event");
                    eventType = DoorStationCallEvent.UNKNOWN;
                }
            }
        } catch (JSONException e) {
            throw new NotificationsException("Failed to parse door station notification from message: " + remoteData, e);
        }

        return new DoorStationNotificationMessage(messageId, senderId, eventType, timestamp, cameras);
    }
}
