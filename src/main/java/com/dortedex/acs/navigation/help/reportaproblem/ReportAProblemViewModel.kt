/*
 * Builds a plain-text diagnostic report and passes it to AxisLog.shareLog, which answers through a
 * callback with a share Intent that is re-emitted on eventDataCollectedAndPacked. On creation the
 * view model starts an asynchronous account lookup; success stores the email, and success or
 * failure both move state to DONE. While a share is pending, one atomic flag drives every bindable
 * button getter, and notifyChange refreshes them together. The email appears in the report only if
 * the lookup succeeded before Continue was pressed.
 */
package com.dortedex.acs.navigation.help.reportaproblem

import android.app.Application
import android.content.Intent
import android.media.MediaCodecList
import android.os.SystemClock
import android.text.SpannableString
import androidx.databinding.Bindable
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsReportProblem
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.application.IsSignedIn
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.extensions.addAxisDot
import com.dortedex.acs.helpers.AppPermissions
import com.dortedex.acs.helpers.WifiHelper
import com.dortedex.acs.remote.details.MyAxisAccountInfo
import com.dortedex.acs.remote.details.MyAxisAccountModel
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.acs.utilities.ObservableViewModel
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class ReportAProblemViewModel(private val application: Application, private val myAxisAccountModel: MyAxisAccountModel
) : ObservableViewModel(), MyAxisAccountModel.MyAxisAccountListener {

    /**
     * Starts at 0, so the first click passes once device uptime exceeds the ignore window.
     */
    private var lastContinueButtonClickTime: Long = 0
    private val systemDao by lazy { AcsRoomDatabase.getInstance().systemInfoDao() }
    /**
     * Read by the bindable getters and written from the share callbacks.
     */
    private val isPendingShareOptions = AtomicBoolean(false)
    var state = MutableLiveData<State>()
    /**
     * Stays null until onAccountSuccess, so a signed-in user reporting before the lookup finishes
     * gets "email: null".
     */
    private var email: String? = null

    init {
        state.postValue(State.ONGOING)
        // The listener is registered before the request starts, so an early result cannot be
        // missed.
        myAxisAccountModel.setListener(this)
        myAxisAccountModel.getAccountAsync()
    }

    override fun onAccountSuccess(accountInfo: MyAxisAccountInfo) {
        email = accountInfo.email
        state.postValue(State.DONE)
    }

    /**
     * A failed lookup still ends the progress state, but email stays null.
     */
    override fun onAccountFailed() {
        state.postValue(State.DONE)
    }

    val eventDataCollectedAndPacked: SingleLiveEvent<Intent> = SingleLiveEvent()

    enum class State {
        ONGOING, DONE
    }

    override fun onCleared() {
        // Detaches this view model so a late account result cannot call back into it after it is
        // cleared.
        myAxisAccountModel.unsetListener()
        super.onCleared()
    }

    @Bindable
    fun isButtonClickable(): Boolean {
        // While pending, the button is neither clickable nor enabled and the spinner shows; all of
        // these derive from the same flag.
        return !isPendingShareOptions.get()
    }

    @Bindable
    fun isButtonEnabled(): Boolean {
        return !isPendingShareOptions.get()
    }

    @Bindable
    fun isButtonSpinnerVisible(): Boolean {
        return isPendingShareOptions.get()
    }

    @Bindable
    fun getButtonText(): String {
        if (isPendingShareOptions.get()) {
            return CONTINUE_BUTTON_TEXT_WHEN_SPINNER_VISIBLE
        }

        return application.getString(R.string.app_continue)
    }

    @Bindable
    fun getTitleText(): SpannableString {
        return addAxisDot(application.getString(R.string.report_a_problem_title), application.resources)
    }

    fun onContinueClick() {
        // Debounce example: an accepted click at 10000 ms ignores one at 11500 (1500 < 2000) and
        // accepts one at 12100. Ignored clicks do not reset the timer.
        if (shouldIgnoreButtonClick()) {
            return
        }

        lastContinueButtonClickTime = SystemClock.elapsedRealtime()
        // Raised before collection starts so the spinner shows at once; both callback branches
        // lower it again.
        updatePendingShareOptionState(true)
        val onShareLogCallback: AxisLog.OnShareLogCallback = object : AxisLog.OnShareLogCallback {
            override fun onSuccess(intent: Intent) {
                updatePendingShareOptionState(false)
                // postValue allows delivery from any thread; the fragment observes this and starts
                // the intent.
                eventDataCollectedAndPacked.postValue(intent)
            }

            override fun onFailure() {
                updatePendingShareOptionState(false)
            }
        }

        val customInfo = getCustomInfo()
        AxisLog.d("Custom info:\n${customInfo}")

        AxisLog.shareLog(application, onShareLogCallback, customInfo)
        AnalyticsReportProblem.logReportAProblem()
    }

    private fun getCustomInfo(): String {
        val deviceInfo = getH264Decoders()
        val isSignedIn = IsSignedIn.flow.value
        // Signed in gives "The user is signed in, email: <email>"; otherwise "The user is not
        // signed in".
        val signedInString = "The user is ${if (isSignedIn) "" else "not "}signed in" +
        (if (isSignedIn) ", email: ${email}" else "") + "\n"
        val ipInfoString = "local IPs: ${WifiHelper.getLocalIPs()}\n"
        val notificationsInfoString = "App notifications are ${if (AppPermissions.hasNotificationPermission(AcsApplication.getContext())) "" else "not "}allowed\n"
        val remoteNotificationsInfoString = "Remote notifications are ${if (SettingsPrefsHelper.allowRemoteNotifications()) "" else "not "}allowed\n"
        val callsInfoString = "Intercom calls are ${if (SettingsPrefsHelper.receiveDoorstationCalls()) "" else "not "}allowed\n"
        val missedCallsInfoString = "Missed calls are ${if (SettingsPrefsHelper.showMissedCallNotifications()) "" else "not "}allowed\n"
        val calledByOherInfoString = "Calls that are answered by others are ${if (SettingsPrefsHelper.showAnsweredByOtherDeviceNotifications()) "" else "not "}allowed\n"
        val showServerNotificationsInfoString = "Custom notifications are ${if (SettingsPrefsHelper.showServerNotifications()) "" else "not "}allowed\n"

        // runBlocking blocks the calling thread, the one that handled the click, until the DAO
        // flow's first emission, i.e. the current snapshot. Systems without a serverDisplayVersion
        // are dropped.
        val systems = runBlocking(Dispatchers.IO) {
            systemDao.getAll().first()
        }.filter { it.serverDisplayVersion != null }
        val systemVersions = "Server and API versions: \n${systems.joinToString("\n") { getCustomSystemInfo(it.toSystemInfo()) }}\n"

        // Sections are concatenated in a fixed order: decoders, sign-in, IPs, notification
        // settings, then one line per system.
        return deviceInfo + signedInString + ipInfoString + notificationsInfoString + remoteNotificationsInfoString +
                callsInfoString + missedCallsInfoString + calledByOherInfoString + showServerNotificationsInfoString + systemVersions
    }

    private fun getH264Decoders(): String {
        val infoLog = StringBuilder("Decoders for h264:\n")

        // Only decoders advertising "video/avc" (case-insensitive) are listed. The upper width and
        // height bounds are reported separately, so they need not be reachable together.
        val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        val infos = mediaCodecList.codecInfos
        infos.forEach { codecInfo ->
            codecInfo.supportedTypes.forEach { type ->
                if ("video/avc".equals(type, ignoreCase = true)) {
                    if (!codecInfo.isEncoder) {
                        val capabilities = codecInfo.getCapabilitiesForType(type)
                        val w = capabilities.videoCapabilities.supportedWidths.upper
                        val h = capabilities.videoCapabilities.supportedHeights.upper
                        val name = codecInfo.name
                        infoLog.append("Device decoder max resolution: $w x $h name: $name \n")
                    }
                }
            }
        }

        return infoLog.toString()
    }

    private fun getCustomSystemInfo(system: SystemInfo): String {
        val authenticated = system.hasCredentials()
        val isRemote = system.hasRemoteAccess()


        // Remote systems get only a login suffix and local systems only a notifications suffix, so
        // each line carries exactly one.
        val loginStatus = if (isRemote) {
            if (authenticated) {
                ", logged in"
            } else {
                ", not logged in"
            }
        } else {
            ""
        }

        val notificationsStatus = if (!isRemote) {
            ", notifications are " + run {
                if (SettingsPrefsHelper.allowLocalNotificationsForSystem(system.databaseId)) {
                    "on"
                } else {
                    "off"
                }
            }
        } else {
            ""
        }

        val version = system.serverDisplayVersion
        val apiVersion = system.apiVersion.asString
        // Example: "  Lobby (<type>): <version>, <api>, logged in" for a remote system with
        // credentials.
        return "  ${system.name} (${system.loggableType}): $version, $apiVersion$loginStatus$notificationsStatus"
    }

    fun cancel() {
        // Called by the fragment when its view is destroyed outside a configuration change.
        myAxisAccountModel.cancelOngoingRequest()
    }

    private fun updatePendingShareOptionState(isWaiting: Boolean) {
        isPendingShareOptions.set(isWaiting)
        // notifyChange re-evaluates every @Bindable getter, which is what keeps the button
        // properties and the spinner in sync.
        notifyChange()
    }

    private fun shouldIgnoreButtonClick(): Boolean {
        return SystemClock.elapsedRealtime() - lastContinueButtonClickTime < TIME_MS_IGNORE_MULTI_BUTTON_CLICKS
    }

    companion object {
        private const val CONTINUE_BUTTON_TEXT_WHEN_SPINNER_VISIBLE = ""
        /**
         * Milliseconds, compared against SystemClock.elapsedRealtime.
         */
        private const val TIME_MS_IGNORE_MULTI_BUTTON_CLICKS = 2000
    }

}
