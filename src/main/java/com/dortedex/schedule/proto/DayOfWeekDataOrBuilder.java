/*
 * Read access to the day field, shared by DayOfWeekData and its Builder.
 */
package com.dortedex.schedule.proto;

public interface DayOfWeekDataOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>int32 day = 1;</code>
     */
    int getDay();
}
