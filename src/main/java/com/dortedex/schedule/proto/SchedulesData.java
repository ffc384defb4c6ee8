package com.dortedex.schedule.proto;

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

public final class SchedulesData extends GeneratedMessageLite<SchedulesData, SchedulesData.Builder> implements SchedulesDataOrBuilder {
    private static volatile Parser<SchedulesData> PARSER;
    public static final int SCHEDULE_FIELD_NUMBER = 1;
    private static final SchedulesData DEFAULT_INSTANCE = new SchedulesData();
    private Internal.ProtobufList<ScheduleData> schedule_ = emptyProtobufList();

    static {
        GeneratedMessageLite.registerDefaultInstance(SchedulesData.class, DEFAULT_INSTANCE);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<SchedulesData, Builder> implements SchedulesDataOrBuilder {
        private Builder() {
            super(SchedulesData.DEFAULT_INSTANCE);
        }

        @Override
        public List<ScheduleData> getScheduleList() {
            return Collections.unmodifiableList(((SchedulesData) this.instance).getScheduleList());
        }

        @Override
        public int getScheduleCount() {
            return ((SchedulesData) this.instance).getScheduleCount();
        }

        @Override
        public ScheduleData getSchedule(int index) {
            return ((SchedulesData) this.instance).getSchedule(index);
        }

        public Builder setSchedule(int index, ScheduleData value) {
            copyOnWrite();
            ((SchedulesData) this.instance).setSchedule(index, value);
            return this;
        }

        public Builder setSchedule(int index, ScheduleData.Builder builderForValue) {
            copyOnWrite();
            ((SchedulesData) this.instance).setSchedule(index, builderForValue.build());
            return this;
        }

        public Builder addSchedule(ScheduleData value) {
            copyOnWrite();
            ((SchedulesData) this.instance).addSchedule(value);
            return this;
        }

        public Builder addSchedule(int index, ScheduleData value) {
            copyOnWrite();
            ((SchedulesData) this.instance).addSchedule(index, value);
            return this;
        }

        public Builder addSchedule(ScheduleData.Builder builderForValue) {
            copyOnWrite();
            ((SchedulesData) this.instance).addSchedule(builderForValue.build());
            return this;
        }

        public Builder addSchedule(int index, ScheduleData.Builder builderForValue) {
            copyOnWrite();
            ((SchedulesData) this.instance).addSchedule(index, builderForValue.build());
            return this;
        }

        public Builder addAllSchedule(Iterable<? extends ScheduleData> values) {
            copyOnWrite();
            ((SchedulesData) this.instance).addAllSchedule(values);
            return this;
        }

        public Builder clearSchedule() {
            copyOnWrite();
            ((SchedulesData) this.instance).clearSchedule();
            return this;
        }

        public Builder removeSchedule(int index) {
            copyOnWrite();
            ((SchedulesData) this.instance).removeSchedule(index);
            return this;
        }
    }

    private SchedulesData() {
    }

    @Override
    public List<ScheduleData> getScheduleList() {
        return this.schedule_;
    }

    public List<? extends ScheduleDataOrBuilder> getScheduleOrBuilderList() {
        return this.schedule_;
    }

    @Override
    public int getScheduleCount() {
        return this.schedule_.size();
    }

    @Override
    public ScheduleData getSchedule(int index) {
        return this.schedule_.get(index);
    }

    public ScheduleDataOrBuilder getScheduleOrBuilder(int index) {
        return this.schedule_.get(index);
    }

    private void ensureScheduleIsMutable() {
        Internal.ProtobufList<ScheduleData> tmp = this.schedule_;
        if (!tmp.isModifiable()) {
            this.schedule_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setSchedule(int index, ScheduleData value) {
        value.getClass();
        ensureScheduleIsMutable();
        this.schedule_.set(index, value);
    }

    private void addSchedule(ScheduleData value) {
        value.getClass();
        ensureScheduleIsMutable();
        this.schedule_.add(value);
    }

    private void addSchedule(int index, ScheduleData value) {
        value.getClass();
        ensureScheduleIsMutable();
        this.schedule_.add(index, value);
    }

    private void addAllSchedule(Iterable<? extends ScheduleData> values) {
        ensureScheduleIsMutable();
        AbstractMessageLite.addAll(values, this.schedule_);
    }

    private void clearSchedule() {
        this.schedule_ = emptyProtobufList();
    }

    private void removeSchedule(int index) {
        ensureScheduleIsMutable();
        this.schedule_.remove(index);
    }

    public static SchedulesData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static SchedulesData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static SchedulesData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static SchedulesData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static SchedulesData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static SchedulesData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static SchedulesData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static SchedulesData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static SchedulesData parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static SchedulesData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static SchedulesData parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static SchedulesData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(SchedulesData prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SchedulesData();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"schedule_", ScheduleData.class};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<SchedulesData> parser = PARSER;
                if (parser == null) {
                    synchronized (SchedulesData.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static SchedulesData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SchedulesData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
