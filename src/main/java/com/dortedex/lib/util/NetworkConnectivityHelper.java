/*
 * Reports whether the device's active network goes over Wi-Fi by reading the capabilities
 * ConnectivityManager gives for that network. A missing service, no active network and missing
 * capabilities each count as not on Wi-Fi.
 */
package com.dortedex.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Answers questions about the device's current network.
 */
public final class NetworkConnectivityHelper {
    private NetworkConnectivityHelper() {}

    /**
     * @return whether the active network goes over Wi-Fi
     */
    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        // Capabilities can be null when the network is lost after getActiveNetwork returned it.
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
