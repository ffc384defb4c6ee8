package com.dortedex.lib.timeline.content;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The tick marks of the time axis for a visible span: the step is the smallest of the usual
 * clock steps whose ticks lie at least a given number of pixels apart, ticks fall on whole steps
 * of the given time zone's clock, and each tick has a label (a date at day steps, seconds below a
 * minute).
 */
public class TimeIntervalMarkers {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long[] STEPS = {
            SECOND, 5 * SECOND, 10 * SECOND, 30 * SECOND,
            MINUTE, 5 * MINUTE, 10 * MINUTE, 30 * MINUTE,
            HOUR, 2 * HOUR, 4 * HOUR, 6 * HOUR, 12 * HOUR, DAY
    };

    private final long stepMillis;
    private final List<Long> times;
    private final List<String> labels;

    public TimeIntervalMarkers(long visibleStartMillis, long visibleEndMillis, float millisPerPixel,
                               float minSpacingPixels, TimeZone timeZone) {
        long step = STEPS[STEPS.length - 1];
        for (long candidate : STEPS) {
            if (candidate / millisPerPixel >= minSpacingPixels) {
                step = candidate;
                break;
            }
        }
        stepMillis = step;
        String pattern = step >= DAY ? "MMM d" : step < MINUTE ? "HH:mm:ss" : "HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);

        List<Long> tickTimes = new ArrayList<>();
        List<String> tickLabels = new ArrayList<>();
        // Whole steps are counted from the local midnight before the visible start.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(visibleStartMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long origin = calendar.getTimeInMillis();
        long first = origin + ((visibleStartMillis - origin + step - 1) / step) * step;
        if (step >= DAY) {
            first = origin < visibleStartMillis ? nextDay(calendar) : origin;
        }
        for (long t = first; t <= visibleEndMillis; t = step >= DAY ? nextDay(calendar) : t + step) {
            tickTimes.add(t);
            tickLabels.add(format.format(new Date(t)));
        }
        times = Collections.unmodifiableList(tickTimes);
        labels = Collections.unmodifiableList(tickLabels);
    }

    private static long nextDay(Calendar calendar) {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public long getStepMillis() {
        return stepMillis;
    }

    public List<Long> getTimes() {
        return times;
    }

    public List<String> getLabels() {
        return labels;
    }
}
