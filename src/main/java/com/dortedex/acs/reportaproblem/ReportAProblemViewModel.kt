/*
 * Backs the report-a-problem screen: on creation it requests the account asynchronously and moves
 * state to DONE whether the request succeeds or fails, keeping the e-mail on success. Continue
 * builds a text body from the e-mail and the local IP, hands it to AxisLog.shareLog and posts the
 * resulting share intent for the activity. isPendingShareOptions drives the bindable button
 * members, and each change calls notifyChange so the whole binding refreshes.
 */
package com.dortedex.acs.reportaproblem

import android.app.Application
import android.content.Intent
import android.os.SystemClock

import androidx.databinding.Bindable
import androidx.lifecycle.MutableLiveData

import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsReportProblem
import com.dortedex.acs.helpers.WifiHelper
import com.dortedex.acs.remote.details.MyAxisAccountInfo
import com.dortedex.acs.remote.details.MyAxisAccountModel
import com.dortedex.acs.utilities.ObservableViewModel
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog

import java.util.concurrent.atomic.AtomicBoolean

class ReportAProblemViewModel(
    private val application: Application,
    private val myAxisAccountModel: MyAxisAccountModel
) :
    ObservableViewModel(), MyAxisAccountModel.MyAxisAccountListener {

    enum class State {
        ONGOING,
        DONE
    }

    /**
     * Stays null if the account request failed or has not finished, and then the body reads
     * "e-mail: null".
     */
    private var email: String? = null

    var state: MutableLiveData<State> = MutableLiveData()

    /**
     * True from an accepted Continue click until shareLog reports success or failure; all four
     * bindable members read it.
     */
    private val isPendingShareOptions = AtomicBoolean(false)

    private var lastContinueButtonClickTime = 0L

    val eventDataCollectedAndPacked: SingleLiveEvent<Intent> =
        SingleLiveEvent()

    init {
        state.postValue(State.ONGOING)

        // The listener is registered before the request starts, so a result cannot arrive before a
        // listener is set.
        myAxisAccountModel.setListener(this)
        myAxisAccountModel.getAccountAsync()
    }

    override fun onAccountSuccess(accountInfo: MyAxisAccountInfo) {
        email = accountInfo?.email
        state.postValue(State.DONE)
    }

    override fun onAccountFailed() {
        state.postValue(State.DONE)
    }

    @Bindable
    fun isButtonClickable(): Boolean {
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

    @get:Bindable
    val buttonText: String
        get() = if (isPendingShareOptions.get()) {
            CONTINUE_BUTTON_TEXT_WHEN_SPINNER_VISIBLE
        } else {
            application.getString(R.string.app_continue)
        }

    fun onContinueClick() {
        if (shouldIgnoreButtonClick()) return
        // The timestamp is taken at click time, not at completion, so a click within two seconds
        // is dropped even if the share has already failed.
        lastContinueButtonClickTime = SystemClock.elapsedRealtime()
        updatePendingShareOptionState(true)
        var body = ""
        body += "e-mail: " + email + "\n"
        body += "local ip: " + WifiHelper.getLocalIP() + "\n"
        // Both outcomes clear the pending flag; only success posts the intent, which the activity
        // then starts.
        AxisLog.shareLog(
            application,
            object : AxisLog.OnShareLogCallback {
                override fun onSuccess(intent: Intent) {
                    updatePendingShareOptionState(false)
                    eventDataCollectedAndPacked.postValue(intent)
                }

                override fun onFailure() {
                    updatePendingShareOptionState(false)
                }
            },
            body
        )

        AnalyticsReportProblem.logReportAProblem()
    }

    /**
     * Example: a click accepted at 10,000 ms; one at 11,500 gives 1,500 < 2,000 and is ignored;
     * one at 12,000 gives 2,000, not less, and proceeds.
     */
    private fun shouldIgnoreButtonClick(): Boolean {
        return SystemClock.elapsedRealtime() - lastContinueButtonClickTime <
                TIME_MS_IGNORE_MULTI_BUTTON_CLICKS
    }

    /**
     * notifyChange refreshes every bindable, so the spinner, the enabled state and the text all
     * change together from this one flag.
     */
    private fun updatePendingShareOptionState(isWaiting: Boolean) {
        isPendingShareOptions.set(isWaiting)
        notifyChange()
    }

    fun cancel() {
        myAxisAccountModel.cancelOngoingRequest()
    }

    companion object {
        private const val TIME_MS_IGNORE_MULTI_BUTTON_CLICKS = 2000
        private const val CONTINUE_BUTTON_TEXT_WHEN_SPINNER_VISIBLE = ""
    }
}
