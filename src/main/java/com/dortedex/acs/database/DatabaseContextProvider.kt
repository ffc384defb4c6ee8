package com.dortedex.acs.database

import android.content.Context
import com.dortedex.acs.application.AcsApplication

/**
 * The context the app's databases and data stores are opened with: the application's.
 */
object DatabaseContextProvider {
    val context: Context
        @JvmName("context") get() = AcsApplication.context.applicationContext

    fun getContext(): Context = context
}
