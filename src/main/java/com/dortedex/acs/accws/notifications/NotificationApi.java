/*
 * Holds the JSON key names that the notification parsing code looks up in incoming push data; the
 * class has only string constants and no behavior.
 */
package com.dortedex.acs.accws.notifications;

@SuppressWarnings("SpellCheckingInspection")
public class NotificationApi {

    public static final String FCM_PARAMETER_CAMERA = "Camera";
    public static final String FCM_PARAMETER_EVENT = "event";
    public static final String FCM_PARAMETER_MESSAGE_OUTER = "message";
    /**
     * Key lookups in org.json are case-sensitive, so "message" and "Message" name different keys;
     * NotificationParser reads the capitalized one as the nested message object.
     */
    public static final String FCM_PARAMETER_MESSAGE_INNER = "Message";
    public static final String FCM_PARAMETER_MESSAGE_ID = "MessageId";
    public static final String FCM_PARAMETER_TIMESTAMP = "timeStamp";
    public static final String FCM_PARAMETER_SENDER_ID = "senderId";
    public static final String FCM_PARAMETER_EVENT_TYPE = "eventType";
    public static final String FCM_PARAMETER_PAYLOAD = "payload";
    public static final String FCM_PARAMETER_PAYLOAD_TIMESTAMP = "timestamp";
    public static final String FCM_PARAMETER_CAMERAS = "Cameras";
    public static final String FCM_PARAMETER_ID = "Id";
    public static final String FCM_PARAMETER_CALL_STATE_CHANGE = "CallStateChange";
    public static final String FCM_PARAMETER_NOTIFICATIONMESSAGE = "NotificationMessage";
    public static final String FCM_PARAMETER_SERVERID = "ServerId";
}
