package com.dortedex.schedule.proto;

/**
 * startMs and endMs are uint32 but read as Java int, so values above 2147483647 come back
 * negative; a full day is only 86400000 ms, which fits.
 */
public interface TimePeriodDataOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <pre>
   * Time period start and end time represented as milliseconds since
   * midnight.
   * </pre>
   *
   * <code>uint32 startMs = 1;</code>
   */
  int getStartMs();

  /**
   * <code>uint32 endMs = 2;</code>
   */
  int getEndMs();

  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  java.util.List<DayOfWeekData> 
      getDayList();
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  DayOfWeekData getDay(int index);
  /**
   * <pre>
   * One day of week data for each enables day of the week
   * </pre>
   *
   * <code>repeated DayOfWeekData day = 3;</code>
   */
  int getDayCount();
}
