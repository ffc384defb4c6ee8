package com.dortedex.lib.remoteaccess.proxy;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeerToPeerUnstableHelper {

    /**
     * Restarts are logged per serial number. A serial is marked unstable if 2 restarts have occurred
     * over the last minute.
     */
    private static final int LOG_TIME_SPAN_MILLIS = 60000;
    /**
     * Restarts at t=0 s and t=30 s give a count of 2 on the second call and mark the serial.
     * Restarts 61 s apart do not.
     */
    private static final int FAILOVER_TRIGGER_COUNT = 2;

    /**
     * Lists grow in call order. After each logged restart, entries older than 60 s are pruned, and
     * a serial whose list becomes empty is dropped.
     */
    private static Map<String, List<Long>> restartTimeLog = new HashMap<>(); //<serial, restart timestamps>
    private static List<String> unstableSerials = new ArrayList<>();



    public static boolean isUnstable(String serial){
        return unstableSerials.contains(serial);
    }

    /**
     * Log the event for later use.
     */
    public static void logRestart(String serial) {
        long nowMillis = System.currentTimeMillis();
        AxisLog.d("P2P restart logging " + LogFormat.millisToString(nowMillis));
        logAdd(serial, nowMillis);

        // Should we mark the serial as unstable?
        if (restartsSinceMillis(serial) >= FAILOVER_TRIGGER_COUNT) {
            AxisLog.i("Setting peer to peer unstable for " + serial);
            // Nothing in this class removes a serial from this list, so a marked serial stays
            // unstable for the life of the process.
            unstableSerials.add(serial);
        }

        logRestartCleanup();
    }

    private static void logAdd(String serial, long milliseconds) {
        if (!restartTimeLog.containsKey(serial)) {
            restartTimeLog.put(serial, new ArrayList<Long>());
        }
        restartTimeLog.get(serial).add(milliseconds);
    }

    /**
     * Removed timestamps that are too old.
     */
    private static void logRestartCleanup() {
        long earliestDate = System.currentTimeMillis() - LOG_TIME_SPAN_MILLIS;

        for (String serial : new ArrayList<>(restartTimeLog.keySet())) {
            // Iterates over copies so entries can be removed without
            // ConcurrentModificationException. remove(date) takes a Long, so it removes by value,
            // not by index.
            for (Long date : new ArrayList<>(restartTimeLog.get(serial))) {
                if (date < earliestDate) {
                    AxisLog.v("logRestartCleanup() remove time.");
                    restartTimeLog.get(serial).remove(date);
                }
            }
            if (restartTimeLog.get(serial).size() == 0) {
                restartTimeLog.remove(serial);
            }
        }
    }

    /**
     * Count the number of restarts that we have in the log.
     */
    private static int restartsSinceMillis(String serial){
        int totalRestarts = 0;
        long earliestDate = System.currentTimeMillis() - LOG_TIME_SPAN_MILLIS;

        // Never null here, because logAdd has just added this serial.
        for (Long date : restartTimeLog.get(serial)) {
            if (date > earliestDate) {
                totalRestarts += 1;
            }
        }
        return totalRestarts;
    }


}
