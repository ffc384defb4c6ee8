package com.dortedex.acs.remote.bookkeeper;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read view shared by the message and its Builder, so callers can accept either. Unset fields read
 * as an empty string, never null; the Bytes getters return UTF-8 encodings.
 */
public interface NotificationSubscriptionOrBuilder extends
        // @@protoc_insertion_point(interface_extends:NotificationSubscription)
        MessageLiteOrBuilder {

    /**
     * <code>string fcmToken = 1;</code>
     * @return The fcmToken.
     */
    String getFcmToken();
    /**
     * <code>string fcmToken = 1;</code>
     * @return The bytes for fcmToken.
     */
    ByteString getFcmTokenBytes();

    /**
     * <code>string senderId = 2;</code>
     * @return The senderId.
     */
    String getSenderId();
    /**
     * <code>string senderId = 2;</code>
     * @return The bytes for senderId.
     */
    ByteString getSenderIdBytes();

    /**
     * <code>string eventType = 3;</code>
     * @return The eventType.
     */
    String getEventType();
    /**
     * <code>string eventType = 3;</code>
     * @return The bytes for eventType.
     */
    ByteString getEventTypeBytes();
}
