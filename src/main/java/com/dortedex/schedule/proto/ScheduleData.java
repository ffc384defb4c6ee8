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

public final class ScheduleData extends GeneratedMessageLite<ScheduleData, ScheduleData.Builder> implements ScheduleDataOrBuilder {
    public static final int ENABLED_FIELD_NUMBER = 2;
    public static final int NAME_FIELD_NUMBER = 1;
    private static volatile Parser<ScheduleData> PARSER;
    public static final int TIMEPERIOD_FIELD_NUMBER = 3;
    private static final ScheduleData DEFAULT_INSTANCE = new ScheduleData();
    private boolean enabled_;
    private String name_ = "";
    private Internal.ProtobufList<TimePeriodData> timePeriod_ = emptyProtobufList();

    static {
        GeneratedMessageLite.registerDefaultInstance(ScheduleData.class, DEFAULT_INSTANCE);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ScheduleData, Builder> implements ScheduleDataOrBuilder {
        private Builder() {
            super(ScheduleData.DEFAULT_INSTANCE);
        }

        @Override
        public String getName() {
            return ((ScheduleData) this.instance).getName();
        }

        @Override
        public ByteString getNameBytes() {
            return ((ScheduleData) this.instance).getNameBytes();
        }

        public Builder setName(String value) {
            copyOnWrite();
            ((ScheduleData) this.instance).setName(value);
            return this;
        }

        public Builder clearName() {
            copyOnWrite();
            ((ScheduleData) this.instance).clearName();
            return this;
        }

        public Builder setNameBytes(ByteString value) {
            copyOnWrite();
            ((ScheduleData) this.instance).setNameBytes(value);
            return this;
        }

        @Override
        public boolean getEnabled() {
            return ((ScheduleData) this.instance).getEnabled();
        }

        public Builder setEnabled(boolean value) {
            copyOnWrite();
            ((ScheduleData) this.instance).setEnabled(value);
            return this;
        }

        public Builder clearEnabled() {
            copyOnWrite();
            ((ScheduleData) this.instance).clearEnabled();
            return this;
        }

        @Override
        public List<TimePeriodData> getTimePeriodList() {
            return Collections.unmodifiableList(((ScheduleData) this.instance).getTimePeriodList());
        }

        @Override
        public int getTimePeriodCount() {
            return ((ScheduleData) this.instance).getTimePeriodCount();
        }

        @Override
        public TimePeriodData getTimePeriod(int index) {
            return ((ScheduleData) this.instance).getTimePeriod(index);
        }

        public Builder setTimePeriod(int index, TimePeriodData value) {
            copyOnWrite();
            ((ScheduleData) this.instance).setTimePeriod(index, value);
            return this;
        }

        public Builder setTimePeriod(int index, TimePeriodData.Builder builderForValue) {
            copyOnWrite();
            ((ScheduleData) this.instance).setTimePeriod(index, builderForValue.build());
            return this;
        }

        public Builder addTimePeriod(TimePeriodData value) {
            copyOnWrite();
            ((ScheduleData) this.instance).addTimePeriod(value);
            return this;
        }

        public Builder addTimePeriod(int index, TimePeriodData value) {
            copyOnWrite();
            ((ScheduleData) this.instance).addTimePeriod(index, value);
            return this;
        }

        public Builder addTimePeriod(TimePeriodData.Builder builderForValue) {
            copyOnWrite();
            ((ScheduleData) this.instance).addTimePeriod(builderForValue.build());
            return this;
        }

        public Builder addTimePeriod(int index, TimePeriodData.Builder builderForValue) {
            copyOnWrite();
            ((ScheduleData) this.instance).addTimePeriod(index, builderForValue.build());
            return this;
        }

        public Builder addAllTimePeriod(Iterable<? extends TimePeriodData> values) {
            copyOnWrite();
            ((ScheduleData) this.instance).addAllTimePeriod(values);
            return this;
        }

        public Builder clearTimePeriod() {
            copyOnWrite();
            ((ScheduleData) this.instance).clearTimePeriod();
            return this;
        }

        public Builder removeTimePeriod(int index) {
            copyOnWrite();
            ((ScheduleData) this.instance).removeTimePeriod(index);
            return this;
        }
    }

    private ScheduleData() {
    }

    @Override
    public String getName() {
        return this.name_;
    }

    @Override
    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    private void setName(String value) {
        value.getClass();
        this.name_ = value;
    }

    private void clearName() {
        this.name_ = getDefaultInstance().getName();
    }

    private void setNameBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.name_ = value.toStringUtf8();
    }

    @Override
    public boolean getEnabled() {
        return this.enabled_;
    }

    private void setEnabled(boolean value) {
        this.enabled_ = value;
    }

    private void clearEnabled() {
        this.enabled_ = false;
    }

    @Override
    public List<TimePeriodData> getTimePeriodList() {
        return this.timePeriod_;
    }

    public List<? extends TimePeriodDataOrBuilder> getTimePeriodOrBuilderList() {
        return this.timePeriod_;
    }

    @Override
    public int getTimePeriodCount() {
        return this.timePeriod_.size();
    }

    @Override
    public TimePeriodData getTimePeriod(int index) {
        return this.timePeriod_.get(index);
    }

    public TimePeriodDataOrBuilder getTimePeriodOrBuilder(int index) {
        return this.timePeriod_.get(index);
    }

    private void ensureTimePeriodIsMutable() {
        Internal.ProtobufList<TimePeriodData> tmp = this.timePeriod_;
        if (!tmp.isModifiable()) {
            this.timePeriod_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setTimePeriod(int index, TimePeriodData value) {
        value.getClass();
        ensureTimePeriodIsMutable();
        this.timePeriod_.set(index, value);
    }

    private void addTimePeriod(TimePeriodData value) {
        value.getClass();
        ensureTimePeriodIsMutable();
        this.timePeriod_.add(value);
    }

    private void addTimePeriod(int index, TimePeriodData value) {
        value.getClass();
        ensureTimePeriodIsMutable();
        this.timePeriod_.add(index, value);
    }

    private void addAllTimePeriod(Iterable<? extends TimePeriodData> values) {
        ensureTimePeriodIsMutable();
        AbstractMessageLite.addAll(values, this.timePeriod_);
    }

    private void clearTimePeriod() {
        this.timePeriod_ = emptyProtobufList();
    }

    private void removeTimePeriod(int index) {
        ensureTimePeriodIsMutable();
        this.timePeriod_.remove(index);
    }

    public static ScheduleData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ScheduleData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ScheduleData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ScheduleData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ScheduleData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ScheduleData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ScheduleData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ScheduleData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ScheduleData parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ScheduleData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ScheduleData parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ScheduleData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ScheduleData prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ScheduleData();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"name_", "enabled_", "timePeriod_", TimePeriodData.class};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001Ȉ\u0002\u0007\u0003\u001b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ScheduleData> parser = PARSER;
                if (parser == null) {
                    synchronized (ScheduleData.class) {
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

    public static ScheduleData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ScheduleData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
