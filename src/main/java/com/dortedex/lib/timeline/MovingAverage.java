/*
 * Keeps a running average of the last ten accepted frame intervals in milliseconds, rejecting
 * values outside the 10–1000 ms range and, after the buffer has filled once, any value at least
 * twice the current average.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;

public class MovingAverage {
    private static final int SIZE = 10;
    private long[] values = new long[SIZE];
    private int addedCount;
    private long average;

    private static final long _100_FPS_MILLIS = 10;
    private static final long _1_FPS_MILLIS = 1000;

    public void add(long value) {
        if (_100_FPS_MILLIS < value &&
                value < _1_FPS_MILLIS &&
                (addedCount < SIZE || value < get() * 2)) {
            // addedCount keeps growing past SIZE, so modulo turns the array into a ring that
            // overwrites the oldest value.
            values[addedCount++ % SIZE] = value;
            updateAverage();
            return;
        }
        AxisLog.d("value=" + value + " unexpected for moving average of:" + get());
    }

    public long get() {
        return average;
    }

    public void clear() {
        values = new long[SIZE];
        addedCount = 0;
        average = 0;
    }

    private void updateAverage() {
        long sum = 0;
        // Averages only the slots written so far; addedCount is at least 1 after an add, so the
        // division is never by zero.
        int providedValues = addedCount >= SIZE ? SIZE : addedCount;
        for (int index = 0; index < providedValues; index++) {
            sum += values[index];
        }
        average = sum / providedValues;
        AxisLog.v("Moving average: " + average);
    }
}
