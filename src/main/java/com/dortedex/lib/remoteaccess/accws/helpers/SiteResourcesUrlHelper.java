package com.dortedex.lib.remoteaccess.accws.helpers;

import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the cloud web service hosts, one at a time, for the site resource URLs. The hosts balance
 * load, so they are tried in random order; each call of getSiteResourcesUrlAsync tries the next
 * host, and getNbrOfHostsLeft tells whether another try is possible.
 */
public class SiteResourcesUrlHelper {
    private final SiteResourcesUrlListener listener;
    private final ErrorListener errorListener;
    private final TaskCancellation cancellation;
    private final List<String> hostsLeft;

    public SiteResourcesUrlHelper(SiteResourcesUrlListener listener, ErrorListener errorListener,
                                  TaskCancellation cancellation) {
        this.listener = listener;
        this.errorListener = errorListener;
        this.cancellation = cancellation;
        this.hostsLeft = new ArrayList<>(RemoteAccessManager.getAccWsHosts());
        Collections.shuffle(hostsLeft);
    }

    public int getNbrOfHostsLeft() {
        return hostsLeft.size();
    }

    public void getSiteResourcesUrlAsync() {
        if (hostsLeft.isEmpty()) {
            errorListener.onError();
            return;
        }
        String host = hostsLeft.remove(0);
        new AccWsClient(RemoteAccessManager.getOauthHeaderHelper())
                .getAccWsSiteResourcesAsync(listener, errorListener, cancellation, host);
    }
}
