/*
 * Read-only view of a schedule's name, enabled flag and time periods, implemented by both
 * ScheduleData and its Builder.
 */
package com.dortedex.schedule.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface ScheduleDataOrBuilder extends MessageLiteOrBuilder {
    boolean getEnabled();

    String getName();

    /**
     * The name encoded as UTF-8 bytes.
     */
    ByteString getNameBytes();

    TimePeriodData getTimePeriod(int i);

    int getTimePeriodCount();

    List<TimePeriodData> getTimePeriodList();
}
