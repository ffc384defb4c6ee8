package com.dortedex.acs.remote.bookkeeper;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationSubscription extends
        GeneratedMessageLite<
                NotificationSubscription, NotificationSubscription.Builder>
        implements
        // @@protoc_insertion_point(message_implements:NotificationSubscription)
        NotificationSubscriptionOrBuilder {
    private NotificationSubscription() {
        fcmToken_ = "";
        senderId_ = "";
        eventType_ = "";
    }

    public static final int FCMTOKEN_FIELD_NUMBER = 1;
    private String fcmToken_;
    /**
     * <code>string fcmToken = 1;</code>
     * @return The fcmToken.
     */
    @Override
    public String getFcmToken() {
        return fcmToken_;
    }
    /**
     * <code>string fcmToken = 1;</code>
     * @return The bytes for fcmToken.
     */
    @Override
    public ByteString getFcmTokenBytes() {
        return ByteString.copyFromUtf8(fcmToken_);
    }
    /**
     * <code>string fcmToken = 1;</code>
     * @param value The fcmToken to set.
     */
    private void setFcmToken(String value) {
        value.getClass(); // Null-check and throw NPE if null
        fcmToken_ = value;
    }
    /**
     * <code>string fcmToken = 1;</code>
     */
    private void clearFcmToken() {
        fcmToken_ = getDefaultInstance().getFcmToken();
    }
    /**
     * <code>string fcmToken = 1;</code>
     * @param value The bytes for fcmToken to set.
     */
    private void setFcmTokenBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        fcmToken_ = value.toStringUtf8();
    }

    public static final int SENDERID_FIELD_NUMBER = 2;
    private String senderId_;
    /**
     * <code>string senderId = 2;</code>
     * @return The senderId.
     */
    @Override
    public String getSenderId() {
        return senderId_;
    }
    /**
     * <code>string senderId = 2;</code>
     * @return The bytes for senderId.
     */
    @Override
    public ByteString getSenderIdBytes() {
        return ByteString.copyFromUtf8(senderId_);
    }
    /**
     * <code>string senderId = 2;</code>
     * @param value The senderId to set.
     */
    private void setSenderId(String value) {
        value.getClass(); // Null-check and throw NPE if null
        senderId_ = value;
    }
    /**
     * <code>string senderId = 2;</code>
     */
    private void clearSenderId() {
        senderId_ = getDefaultInstance().getSenderId();
    }
    /**
     * <code>string senderId = 2;</code>
     * @param value The bytes for senderId to set.
     */
    private void setSenderIdBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        senderId_ = value.toStringUtf8();
    }

    public static final int EVENTTYPE_FIELD_NUMBER = 3;
    private String eventType_;
    /**
     * <code>string eventType = 3;</code>
     * @return The eventType.
     */
    @Override
    public String getEventType() {
        return eventType_;
    }
    /**
     * <code>string eventType = 3;</code>
     * @return The bytes for eventType.
     */
    @Override
    public ByteString getEventTypeBytes() {
        return ByteString.copyFromUtf8(eventType_);
    }
    /**
     * <code>string eventType = 3;</code>
     * @param value The eventType to set.
     */
    private void setEventType(String value) {
        value.getClass(); // Null-check and throw NPE if null
        eventType_ = value;
    }
    /**
     * <code>string eventType = 3;</code>
     */
    private void clearEventType() {
        eventType_ = getDefaultInstance().getEventType();
    }
    /**
     * <code>string eventType = 3;</code>
     * @param value The bytes for eventType to set.
     */
    private void setEventTypeBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        eventType_ = value.toStringUtf8();
    }

    public static NotificationSubscription parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotificationSubscription parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationSubscription parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotificationSubscription parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationSubscription parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotificationSubscription parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationSubscription parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationSubscription parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotificationSubscription parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationSubscription parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotificationSubscription parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationSubscription parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NotificationSubscription prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0,
            Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationSubscription();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "fcmToken_",
                        "senderId_",
                        "eventType_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208"+
                        "\u0002\u0208\u0003\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NotificationSubscription> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationSubscription.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NotificationSubscription>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:NotificationSubscription)
    private static final NotificationSubscription DEFAULT_INSTANCE;
    static {
        NotificationSubscription defaultInstance = new NotificationSubscription();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                NotificationSubscription.class, defaultInstance);
    }

    public static NotificationSubscription getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NotificationSubscription> PARSER;

    public static Parser<NotificationSubscription> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Protobuf type {@code NotificationSubscription}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    NotificationSubscription, Builder>
            implements
            // @@protoc_insertion_point(builder_implements:NotificationSubscription)
            NotificationSubscriptionOrBuilder {
        // Construct using com.dortedex.acs.remote.bookkeeper.NotificationSubscription.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string fcmToken = 1;</code>
         * @return The fcmToken.
         */
        @Override
        public String getFcmToken() {
            return instance.getFcmToken();
        }
        /**
         * <code>string fcmToken = 1;</code>
         * @return The bytes for fcmToken.
         */
        @Override
        public ByteString getFcmTokenBytes() {
            return instance.getFcmTokenBytes();
        }
        /**
         * <code>string fcmToken = 1;</code>
         * @param value The fcmToken to set.
         * @return This builder for chaining.
         */
        public Builder setFcmToken(
                String value) {
            copyOnWrite();
            instance.setFcmToken(value);
            return this;
        }
        /**
         * <code>string fcmToken = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearFcmToken() {
            copyOnWrite();
            instance.clearFcmToken();
            return this;
        }
        /**
         * <code>string fcmToken = 1;</code>
         * @param value The bytes for fcmToken to set.
         * @return This builder for chaining.
         */
        public Builder setFcmTokenBytes(
                ByteString value) {
            copyOnWrite();
            instance.setFcmTokenBytes(value);
            return this;
        }

        /**
         * <code>string senderId = 2;</code>
         * @return The senderId.
         */
        @Override
        public String getSenderId() {
            return instance.getSenderId();
        }
        /**
         * <code>string senderId = 2;</code>
         * @return The bytes for senderId.
         */
        @Override
        public ByteString getSenderIdBytes() {
            return instance.getSenderIdBytes();
        }
        /**
         * <code>string senderId = 2;</code>
         * @param value The senderId to set.
         * @return This builder for chaining.
         */
        public Builder setSenderId(
                String value) {
            copyOnWrite();
            instance.setSenderId(value);
            return this;
        }
        /**
         * <code>string senderId = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearSenderId() {
            copyOnWrite();
            instance.clearSenderId();
            return this;
        }
        /**
         * <code>string senderId = 2;</code>
         * @param value The bytes for senderId to set.
         * @return This builder for chaining.
         */
        public Builder setSenderIdBytes(
                ByteString value) {
            copyOnWrite();
            instance.setSenderIdBytes(value);
            return this;
        }

        /**
         * <code>string eventType = 3;</code>
         * @return The eventType.
         */
        @Override
        public String getEventType() {
            return instance.getEventType();
        }
        /**
         * <code>string eventType = 3;</code>
         * @return The bytes for eventType.
         */
        @Override
        public ByteString getEventTypeBytes() {
            return instance.getEventTypeBytes();
        }
        /**
         * <code>string eventType = 3;</code>
         * @param value The eventType to set.
         * @return This builder for chaining.
         */
        public Builder setEventType(
                String value) {
            copyOnWrite();
            instance.setEventType(value);
            return this;
        }
        /**
         * <code>string eventType = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearEventType() {
            copyOnWrite();
            instance.clearEventType();
            return this;
        }
        /**
         * <code>string eventType = 3;</code>
         * @param value The bytes for eventType to set.
         * @return This builder for chaining.
         */
        public Builder setEventTypeBytes(
                ByteString value) {
            copyOnWrite();
            instance.setEventTypeBytes(value);
            return this;
        }

        // @@protoc_insertion_point(builder_scope:NotificationSubscription)
    }

}
