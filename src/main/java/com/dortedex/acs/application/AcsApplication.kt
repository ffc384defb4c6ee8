/*
 * The app's Application (named in the manifest). It keeps BaseApplication's static context, offers it
 * to Kotlin as AcsApplication.context / AcsApplication.getContext() and to Java as
 * AcsApplication.Companion.getContext() (or the static AcsApplication.getContext()), and at start hands
 * the context to the holders that read it and starts what follows the app's foreground state.
 */
package com.dortedex.acs.application

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.dortedex.acs.IsInBackground

class AcsApplication : BaseApplication() {

    companion object {
        val context: Context
            @JvmName("context") get() = BaseApplication.context

        @JvmStatic
        fun getContext(): Context = BaseApplication.context
    }

    override fun onCreate() {
        super.onCreate()
        // IsInBackground follows the whole process: onStop of the last activity sets it, onStart clears it.
        ProcessLifecycleOwner.get().lifecycle.addObserver(IsInBackground)
    }
}
