/*
 * Entry activity for app links and notification taps. On each start it opens a deep-link session
 * tagged by its source, then checks the intent URI and either hands it to LinkSessionHandler for
 * parsing or ends the session and closes.
 */
package com.dortedex.acs.deeplink

import android.app.Activity
import com.dortedex.lib.log.AxisLog

class AppLinksEntryActivity: Activity() {

    object AppLinkEntryExtra {
        const val NOTIFICATION_EXTRA = "app_link_notification_extra"
    }

    override fun onStart() {
        super.onStart()
        if (intent.hasExtra(AppLinkEntryExtra.NOTIFICATION_EXTRA)) {
            LinkSessionHandler.deepLinkingStarted("notification")
            AxisLog.i("User clicked on notification")
        } else {
            LinkSessionHandler.deepLinkingStarted("app_link")
        }
        // With no data URI, the session opened above is left unfinished and the activity stays
        // open.
        intent.data?.let { deepLinkUri ->
            AxisLog.i("Starting app through deep link: $deepLinkUri")
            if (LinkSessionHandler.validAppLink(deepLinkUri)) {
                LinkSessionHandler.parseDeepLinkData(deepLinkUri, this)
            } else {
                AxisLog.e("Trying to start app through invalid deep link")
                LinkSessionHandler.deepLinkingFinished()
                finish()
            }
        }
    }
}
