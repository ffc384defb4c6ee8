package com.dortedex.lib.timeline;

import android.net.Uri;

/**
 * The content URIs of the timeline provider's two tables. TimelineProvider sets them from its
 * authority ("<package>.timeline") when it is created.
 */
public enum TimelineContract {
    TIMEBOX("time_box"),
    EVENT("ui_event");

    private static final String LIMIT_ONE = "limit_one";

    private final String path;
    private Uri contentUri;

    TimelineContract(String path) {
        this.path = path;
    }

    public static void setContractUris(String authority) {
        for (TimelineContract contract : values()) {
            contract.contentUri = Uri.parse("content://" + authority + "/" + contract.path);
        }
    }

    public Uri getContentUri() {
        return contentUri;
    }

    /** The same table, answering only the first row of a query. */
    public Uri getContentUriLimitOne() {
        return Uri.withAppendedPath(contentUri, LIMIT_ONE);
    }
}
