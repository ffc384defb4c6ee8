package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.async.ErrorListener;

/** Told when the site resource URLs have been stored, or that they could not be fetched. */
public interface SiteResourcesUrlListener extends ErrorListener {
    void onSiteResourcesUrlsDone();
}
