package com.dortedex.lib.timeline;

/**
 * Loading state of a timebox: created (INIT), being fetched (LOADING), events ready (DONE),
 * failed (ERROR), or no longer followed (UNKNOWN, e.g. after cancel or when no box covers a time).
 */
public enum TimeboxStatus {
    INIT,
    LOADING,
    DONE,
    ERROR,
    UNKNOWN
}
