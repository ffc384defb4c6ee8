/*
 * Read-only view of the schedule list, implemented by both SchedulesData and its Builder.
 */
package com.dortedex.schedule.proto;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface SchedulesDataOrBuilder extends MessageLiteOrBuilder {
    ScheduleData getSchedule(int i);

    int getScheduleCount();

    List<ScheduleData> getScheduleList();
}
