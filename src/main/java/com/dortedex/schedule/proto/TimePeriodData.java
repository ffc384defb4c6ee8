package com.dortedex.schedule.proto;

public final class TimePeriodData extends
    com.google.protobuf.GeneratedMessageLite<
        TimePeriodData, TimePeriodData.Builder> implements
    TimePeriodDataOrBuilder {
  private TimePeriodData() {
    day_ = emptyProtobufList();
  }
  public static final int STARTMS_FIELD_NUMBER = 1;
  private int startMs_;
  /**
   * <pre>
   * Time period start and end time represented as milliseconds since
   * midnight.
   * </pre>
   *
   * <code>uint32 startMs = 1;</code>
   */
  public int getStartMs() {
    return startMs_;
  }
  /**
   * <pre>
   * Time period start and end time represented as milliseconds since
   * midnight.
   * </pre>
   *
   * <code>uint32 startMs = 1;</code>
   */
  private void setStartMs(int value) {
    
    startMs_ = value;
  }
  /**
   * <pre>
   * Time period start and end time represented as milliseconds since
   * midnight.
   * </pre>
   *
   * <code>uint32 startMs = 1;</code>
   */
  private void clearStartMs() {
    
    startMs_ = 0;
  }

  public static final int ENDMS_FIELD_NUMBER = 2;
  private int endMs_;
  /**
   * <code>uint32 endMs = 2;</code>
   */
  public int getEndMs() {
    return endMs_;
  }
  /**
   * <code>uint32 endMs = 2;</code>
   */
  private void setEndMs(int value) {
    
    endMs_ = value;
  }
  /**
   * <code>uint32 endMs = 2;</code>
   */
  private void clearEndMs() {
    
    endMs_ = 0;
  }

  public static final int DAY_FIELD_NUMBER = 3;
  private com.google.protobuf.Internal.ProtobufList<DayOfWeekData> day_;
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  @java.lang.Override
  public java.util.List<DayOfWeekData> getDayList() {
    return day_;
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  public java.util.List<? extends DayOfWeekDataOrBuilder>
      getDayOrBuilderList() {
    return day_;
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  @java.lang.Override
  public int getDayCount() {
    return day_.size();
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  @java.lang.Override
  public DayOfWeekData getDay(int index) {
    return day_.get(index);
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  public DayOfWeekDataOrBuilder getDayOrBuilder(
      int index) {
    return day_.get(index);
  }
  private void ensureDayIsMutable() {
    com.google.protobuf.Internal.ProtobufList<DayOfWeekData> tmp = day_;
    if (!tmp.isModifiable()) {
      day_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  private void setDay(
      int index, DayOfWeekData value) {
    value.getClass();
  ensureDayIsMutable();
    day_.set(index, value);
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  private void addDay(DayOfWeekData value) {
    value.getClass();
  ensureDayIsMutable();
    day_.add(value);
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  private void addDay(
      int index, DayOfWeekData value) {
    value.getClass();
  ensureDayIsMutable();
    day_.add(index, value);
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  private void addAllDay(
      Iterable<? extends DayOfWeekData> values) {
    ensureDayIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, day_);
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  private void clearDay() {
    day_ = emptyProtobufList();
  }
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  private void removeDay(int index) {
    ensureDayIsMutable();
    day_.remove(index);
  }

  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static com.dortedex.schedule.proto.TimePeriodData parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.dortedex.schedule.proto.TimePeriodData prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * <pre>
   * Definition of one time period, ie a time period the current path
   * may be activated at. The time period is defined on a per day of week
   * basis.
   * </pre>
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        com.dortedex.schedule.proto.TimePeriodData, Builder> implements
      com.dortedex.schedule.proto.TimePeriodDataOrBuilder {
    // Construct using com.dortedex.schedule.proto.TimePeriodData.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * Time period start and end time represented as milliseconds since
     * midnight.
     * </pre>
     *
     * <code>uint32 startMs = 1;</code>
     */
    @java.lang.Override
    public int getStartMs() {
      return instance.getStartMs();
    }
    /**
     * <pre>
     * Time period start and end time represented as milliseconds since
     * midnight.
     * </pre>
     *
     * <code>uint32 startMs = 1;</code>
     */
    public Builder setStartMs(int value) {
      copyOnWrite();
      instance.setStartMs(value);
      return this;
    }
    /**
     * <pre>
     * Time period start and end time represented as milliseconds since
     * midnight.
     * </pre>
     *
     * <code>uint32 startMs = 1;</code>
     */
    public Builder clearStartMs() {
      copyOnWrite();
      instance.clearStartMs();
      return this;
    }

    /**
     * <code>uint32 endMs = 2;</code>
     */
    @java.lang.Override
    public int getEndMs() {
      return instance.getEndMs();
    }
    /**
     * <code>uint32 endMs = 2;</code>
     */
    public Builder setEndMs(int value) {
      copyOnWrite();
      instance.setEndMs(value);
      return this;
    }
    /**
     * <code>uint32 endMs = 2;</code>
     */
    public Builder clearEndMs() {
      copyOnWrite();
      instance.clearEndMs();
      return this;
    }

    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    @java.lang.Override
    public java.util.List<DayOfWeekData> getDayList() {
      return java.util.Collections.unmodifiableList(
          instance.getDayList());
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    @java.lang.Override
    public int getDayCount() {
      return instance.getDayCount();
    }/**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    @java.lang.Override
    public DayOfWeekData getDay(int index) {
      return instance.getDay(index);
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    public Builder setDay(
        int index, DayOfWeekData value) {
      copyOnWrite();
      instance.setDay(index, value);
      return this;
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    public Builder setDay(
        int index, DayOfWeekData.Builder builderForValue) {
      copyOnWrite();
      instance.setDay(index, builderForValue.build());
      return this;
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    public Builder addDay(DayOfWeekData value) {
      copyOnWrite();
      instance.addDay(value);
      return this;
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    public Builder addDay(
        int index, DayOfWeekData value) {
      copyOnWrite();
      instance.addDay(index, value);
      return this;
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    public Builder addDay(
        DayOfWeekData.Builder builderForValue) {
      copyOnWrite();
      instance.addDay(builderForValue.build());
      return this;
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    public Builder addDay(
        int index, DayOfWeekData.Builder builderForValue) {
      copyOnWrite();
      instance.addDay(index, builderForValue.build());
      return this;
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    public Builder addAllDay(
        Iterable<? extends DayOfWeekData> values) {
      copyOnWrite();
      instance.addAllDay(values);
      return this;
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    public Builder clearDay() {
      copyOnWrite();
      instance.clearDay();
      return this;
    }
    /**
     * <pre>
     * One day of week data for each enables day of the week
     * </pre>
     *
     * <code>repeated DayOfWeekData day = 3;</code>
     */
    public Builder removeDay(int index) {
      copyOnWrite();
      instance.removeDay(index);
      return this;
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.dortedex.schedule.proto.TimePeriodData();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "startMs_",
            "endMs_",
            "day_",
            DayOfWeekData.class,
          };
          String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u000b\u0002\u000b" +
              "\u0003\u001b";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<com.dortedex.schedule.proto.TimePeriodData> parser = PARSER;
        if (parser == null) {
          synchronized (com.dortedex.schedule.proto.TimePeriodData.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<com.dortedex.schedule.proto.TimePeriodData>(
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


  private static final com.dortedex.schedule.proto.TimePeriodData DEFAULT_INSTANCE;
  static {
    TimePeriodData defaultInstance = new TimePeriodData();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      TimePeriodData.class, defaultInstance);
  }

  public static com.dortedex.schedule.proto.TimePeriodData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<com.dortedex.schedule.proto.TimePeriodData> PARSER;

  public static com.google.protobuf.Parser<com.dortedex.schedule.proto.TimePeriodData> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
