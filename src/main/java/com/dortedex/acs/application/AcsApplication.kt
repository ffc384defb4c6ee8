/*
 * The app's Application (named in the manifest). It keeps BaseApplication's static context, offers it
 * to Kotlin as AcsApplication.context / AcsApplication.getContext() and to Java as
 * AcsApplication.Companion.getContext() (or the static AcsApplication.getContext()), and at start hands
 * the context to the holders that read it and starts what follows the app's foreground state.
 */
package com.dortedex.acs.application

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.dortedex.acs.BuildConfig
import com.dortedex.acs.IsInBackground
import com.dortedex.acs.LocalHttpsProxyManager
import com.dortedex.acs.StagingToggle
import com.dortedex.acs.WebRtcProxyManager
import com.dortedex.acs.helpers.TimelineHelper
import com.dortedex.acs.logger.DefaultLogger
import com.dortedex.acs.notifications.local.LocalNotificationService
import com.dortedex.acs.notifications.remote.RemoteEventV2Tracer
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.vmsapi.AcsTracingConfiguration
import com.dortedex.auth.AxisAuthenticator
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.ContextProvider
import com.dortedex.lib.remoteaccess.RemoteAccessManager
import com.dortedex.lib.tracing.TracingRepositoryFactory

class AcsApplication : BaseApplication() {

    companion object {
        val context: Context
            @JvmName("context") get() = BaseApplication.context

        @JvmStatic
        fun getContext(): Context = BaseApplication.context
    }

    override fun onCreate() {
        super.onCreate()
        // Console logging as the build says; the log file is what "report a problem" shares (log FileProvider).
        AxisLog.isEnabled = BuildConfig.LOGS_ON
        AxisLog.enableFileLogging(this)
        ContextProvider.context = this
        // Hands the context to the timeline's stores (ContextInfo) and drops timeboxes past their retention time.
        TimelineHelper.initialize(this)
        // The sign-in facade must be configured before anything reads AxisAuthenticator.instance (IsSignedIn).
        AxisAuthenticator.configureInstance(this, StagingToggle().enabled, appVariant())
        // IsInBackground follows the whole process: onStop of the last activity sets it, onStart clears it.
        ProcessLifecycleOwner.get().lifecycle.addObserver(IsInBackground)
        // Remote access (certificate manager, local relay proxy) signs its cloud requests with the account's header.
        RemoteAccessManager.start(AuthorizationHeader(), this)
        // Push messages are traced through the tracing repository, which logs through DefaultLogger.
        RemoteEventV2Tracer.setTracingRepository(
            TracingRepositoryFactory.createTracingRepository(AcsTracingConfiguration(DefaultLogger()))
        )
        // The local https proxy runs while the app is in the foreground; the manager follows IsInBackground.
        LocalHttpsProxyManager.getInstance()
        // The WebRTC proxy runs while signed in to the cloud account and in the foreground.
        WebRtcProxyManager.instance
        // Local notifications: the service connects each local system whose rules allow it (none: it stops).
        LocalNotificationService.start(this)
    }

    private fun appVariant(): AxisAuthenticator.AppVariant = when {
        BuildConfig.DEBUG -> AxisAuthenticator.AppVariant.Debug
        BuildConfig.BUILD_TYPE == "beta" -> AxisAuthenticator.AppVariant.Beta
        else -> AxisAuthenticator.AppVariant.Release
    }
}
