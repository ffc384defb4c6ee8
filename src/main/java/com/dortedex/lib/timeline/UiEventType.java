/*
 * Seven priority levels, PRIO_1 through PRIO_7, in that ordinal order.
 */
package com.dortedex.lib.timeline;

public enum UiEventType {
    PRIO_1,
    PRIO_2,
    PRIO_3,
    PRIO_4,
    PRIO_5,
    PRIO_6,
    PRIO_7
}
