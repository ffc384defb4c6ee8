/*
 * Exposes the Application as a static context assigned in onCreate; reading it earlier throws.
 */
package com.dortedex.acs.application

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    companion object {
        lateinit var context: Context
            private set
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }
}
