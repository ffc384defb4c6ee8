/*
 * Supplies the status page and online help URLs.
 */
package com.dortedex.acs.navigation

import com.dortedex.acs.R
import com.dortedex.acs.application.AcsApplication

object UrlResources {
    const val SYSTEM_STATUS_URL = "https://status.company.example"
    /**
     * Resolved once when the object initializes, so the application context must already be
     * available then.
     */
    val HELP_URL : String = AcsApplication.context.resources.getString(R.string.url_online_manual)
}
