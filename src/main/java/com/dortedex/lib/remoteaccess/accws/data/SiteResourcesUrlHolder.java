/*
 * Process-wide store for the AccWS and OAuth host strings, with listeners told when either one
 * changes. setUrls writes both hosts before notifying, so a listener that reads the getters during
 * a callback sees the new pair. isReady is true only after both hosts have been set to non-null
 * values.
 */
package com.dortedex.lib.remoteaccess.accws.data;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SiteResourcesUrlHolder {
    private static String accwsHost;
    private static String oauthHost;
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
     * while being notified without disturbing the current loop.
     */
    private static List<SiteResourceUrlChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static void setUrls(String newAccwsHost, String newOauthHost) {
        String oldAccwsHost = accwsHost;
        String oldOauthHost = oauthHost;

        accwsHost = newAccwsHost;
        oauthHost = newOauthHost;

        // TextUtils.equals treats two nulls as equal, so setting the same values again fires
        // nothing. When both hosts change, every listener gets onAccwsHostChanged before any
        // listener gets onOauthHostChanged.
        if (!TextUtils.equals(oldAccwsHost, newAccwsHost)) {
            for (SiteResourceUrlChangeListener listener : listeners) {
                listener.onAccwsHostChanged();
            }
        }

        if (!TextUtils.equals(oldOauthHost, newOauthHost)) {
            for (SiteResourceUrlChangeListener listener : listeners) {
                listener.onOauthHostChanged();
            }
        }
    }

    public static String getAccwsHost() {
        return accwsHost;
    }

    public static String getOauthHost() {
        return oauthHost;
    }

    public static String getAccwsHostAndUrl(String url) {
        return accwsHost + url;
    }

    public static String getOauthHostAndUrl(String url) {
        return oauthHost + url;
    }

    public static boolean isReady() {
        return accwsHost != null && oauthHost != null;
    }

    public static void addListener(SiteResourceUrlChangeListener siteResourceUrlChangeListener) {
        listeners.add(siteResourceUrlChangeListener);
    }

    public static void removeListener(SiteResourceUrlChangeListener siteResourceUrlChangeListener) {
        listeners.remove(siteResourceUrlChangeListener);
    }

    /**
     * Interface use to listen at events when changing host values
     */
    public interface SiteResourceUrlChangeListener {
        void onAccwsHostChanged();
        void onOauthHostChanged();
    }
}
