package com.dortedex.acs.remote.bookkeeper;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class NotificationSubscriptions extends
        GeneratedMessageLite<
                NotificationSubscriptions, NotificationSubscriptions.Builder>
        implements
        // @@protoc_insertion_point(message_implements:NotificationSubscriptions)
        NotificationSubscriptionsOrBuilder {
    private NotificationSubscriptions() {
        notificationSubscription_ = emptyProtobufList();
    }
    public static final int NOTIFICATIONSUBSCRIPTION_FIELD_NUMBER = 1;
    private Internal.ProtobufList<NotificationSubscription>
            notificationSubscription_;
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    @Override
    public List<NotificationSubscription> getNotificationSubscriptionList() {
        return notificationSubscription_;
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    public List<? extends NotificationSubscriptionOrBuilder>
            getNotificationSubscriptionOrBuilderList() {
        return notificationSubscription_;
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    @Override
    public int getNotificationSubscriptionCount() {
        return notificationSubscription_.size();
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    @Override
    public NotificationSubscription getNotificationSubscription(int index) {
        return notificationSubscription_.get(index);
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    public NotificationSubscriptionOrBuilder getNotificationSubscriptionOrBuilder(
            int index) {
        return notificationSubscription_.get(index);
    }
    private void ensureNotificationSubscriptionIsMutable() {
        Internal.ProtobufList<NotificationSubscription> tmp =
                notificationSubscription_;
        if (!tmp.isModifiable()) {
            notificationSubscription_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    private void setNotificationSubscription(
            int index, NotificationSubscription value) {
        value.getClass();
        ensureNotificationSubscriptionIsMutable();
        notificationSubscription_.set(index, value);
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    private void addNotificationSubscription(NotificationSubscription value) {
        value.getClass();
        ensureNotificationSubscriptionIsMutable();
        notificationSubscription_.add(value);
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    private void addNotificationSubscription(
            int index, NotificationSubscription value) {
        value.getClass();
        ensureNotificationSubscriptionIsMutable();
        notificationSubscription_.add(index, value);
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    private void addAllNotificationSubscription(
            Iterable<? extends NotificationSubscription> values) {
        ensureNotificationSubscriptionIsMutable();
        AbstractMessageLite.addAll(
                values, notificationSubscription_);
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    private void clearNotificationSubscription() {
        notificationSubscription_ = emptyProtobufList();
    }
    /**
     * <pre>
     *subscriptions to events
     * </pre>
     *
     * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
     */
    private void removeNotificationSubscription(int index) {
        ensureNotificationSubscriptionIsMutable();
        notificationSubscription_.remove(index);
    }

    public static NotificationSubscriptions parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotificationSubscriptions parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationSubscriptions parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotificationSubscriptions parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationSubscriptions parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotificationSubscriptions parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationSubscriptions parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationSubscriptions parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotificationSubscriptions parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationSubscriptions parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotificationSubscriptions parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationSubscriptions parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NotificationSubscriptions prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0,
            Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationSubscriptions();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "notificationSubscription_",
                        NotificationSubscription.class,
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NotificationSubscriptions> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationSubscriptions.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NotificationSubscriptions>(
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


    // @@protoc_insertion_point(class_scope:NotificationSubscriptions)
    private static final NotificationSubscriptions DEFAULT_INSTANCE;
    static {
        NotificationSubscriptions defaultInstance = new NotificationSubscriptions();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                NotificationSubscriptions.class, defaultInstance);
    }

    public static NotificationSubscriptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NotificationSubscriptions> PARSER;

    public static Parser<NotificationSubscriptions> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Protobuf type {@code NotificationSubscriptions}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    NotificationSubscriptions, Builder>
            implements
            // @@protoc_insertion_point(builder_implements:NotificationSubscriptions)
            NotificationSubscriptionsOrBuilder {
        // Construct using com.dortedex.acs.remote.bookkeeper.NotificationSubscriptions.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        @Override
        public List<NotificationSubscription> getNotificationSubscriptionList() {
            return Collections.unmodifiableList(
                    ((NotificationSubscriptions) instance).getNotificationSubscriptionList());
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        @Override
        public int getNotificationSubscriptionCount() {
            return instance.getNotificationSubscriptionCount();
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        @Override
        public NotificationSubscription getNotificationSubscription(int index) {
            return instance.getNotificationSubscription(index);
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        public Builder setNotificationSubscription(
                int index, NotificationSubscription value) {
            copyOnWrite();
            instance.setNotificationSubscription(index, value);
            return this;
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        public Builder setNotificationSubscription(
                int index, NotificationSubscription.Builder builderForValue) {
            copyOnWrite();
            instance.setNotificationSubscription(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        public Builder addNotificationSubscription(NotificationSubscription value) {
            copyOnWrite();
            instance.addNotificationSubscription(value);
            return this;
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        public Builder addNotificationSubscription(
                int index, NotificationSubscription value) {
            copyOnWrite();
            instance.addNotificationSubscription(index, value);
            return this;
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        public Builder addNotificationSubscription(
                NotificationSubscription.Builder builderForValue) {
            copyOnWrite();
            instance.addNotificationSubscription(builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        public Builder addNotificationSubscription(
                int index, NotificationSubscription.Builder builderForValue) {
            copyOnWrite();
            instance.addNotificationSubscription(index, builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        public Builder addAllNotificationSubscription(
                Iterable<? extends NotificationSubscription> values) {
            copyOnWrite();
            instance.addAllNotificationSubscription(values);
            return this;
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        public Builder clearNotificationSubscription() {
            copyOnWrite();
            instance.clearNotificationSubscription();
            return this;
        }
        /**
         * <pre>
         *subscriptions to events
         * </pre>
         *
         * <code>repeated .NotificationSubscription notificationSubscription = 1;</code>
         */
        public Builder removeNotificationSubscription(int index) {
            copyOnWrite();
            instance.removeNotificationSubscription(index);
            return this;
        }

        // @@protoc_insertion_point(builder_scope:NotificationSubscriptions)
    }

}
