/*
 * Backs the remote access details screen: in init it registers with the subscription model and the
 * account model, puts a loading text in the service level and account fields, and then fills those
 * fields as each model reports success or failure through its listener. The account email is kept
 * in AccountPrefsHelper, so a username saved by an earlier success shows at once on the next
 * creation. Nothing here starts a request, and the fields change only when the models call back.
 * onCleared drops both registrations, and openMyAxisProfileWeb hands the view an intent through
 * launchMyAxisWeb.
 */
package com.dortedex.acs.remote.details

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.remote.details.MyAxisAccountModel.MyAxisAccountListener
import com.dortedex.acs.remote.details.RemoteAccessSubscriptionModel.RemoteAccessSubscriptionListener
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog

class RemoteAccessDetailsViewModel(
    val remoteAccessSubscriptionModel: RemoteAccessSubscriptionModel,
    val myAxisAccountModel: MyAxisAccountModel,
    private val failedText: String,
    defaultLoadingText: String,
    application: Application
) : AndroidViewModel(application) {
    val accountText: ObservableField<String> = ObservableField("")
    val nameText: ObservableField<String> = ObservableField("")
    val serviceLevelText: ObservableField<String> = ObservableField("")
    /**
     * postValue accepts a call from any thread and delivers the intent to observers on the main
     * thread.
     */
    var launchMyAxisWeb: MutableLiveData<Intent> = SingleLiveEvent()

    private val remoteAccessSubscriptionListener = object : RemoteAccessSubscriptionListener {
        override fun onGetSubscriptionSuccess(subscriptionInfo: RemoteAccessSubscriptionInfo) {
            serviceLevelText.set(subscriptionInfo.subscription)
        }

        override fun onGetSubscriptionFailed() {
            serviceLevelText.set(failedText)
        }
    }

    private val myAxisAccountListener = object : MyAxisAccountListener {
        override fun onAccountSuccess(accountInfo: MyAxisAccountInfo) {
            val accountPrefsHelper = AccountPrefsHelper.getInstance()
            val myAxisUsername = accountInfo.email
            // The email is saved before it is shown, so the next view model created starts with
            // this email instead of the loading text.
            accountPrefsHelper.myAxisUsername = myAxisUsername
            setEmail(myAxisUsername)
            nameText.set(resolveName(accountInfo))
        }

        override fun onAccountFailed() {
            // Only the account field shows the failure, and nameText keeps whatever it held, which
            // is empty at first.
            accountText.set(failedText)
        }
    }

    init {
        remoteAccessSubscriptionModel.addListener(remoteAccessSubscriptionListener)
        myAxisAccountModel.setListener(myAxisAccountListener)
        serviceLevelText.set(defaultLoadingText)
        accountText.set(defaultLoadingText)
        // An empty or null saved username leaves the loading text in place until the account model
        // answers.
        val myAxisUsername = AccountPrefsHelper.getInstance().myAxisUsername
        if (!TextUtils.isEmpty(myAxisUsername)) {
            setEmail(myAxisUsername)
        }
    }

    override fun onCleared() {
        // Unregistering keeps later results from reaching this cleared view model.
        remoteAccessSubscriptionModel.removeListener(remoteAccessSubscriptionListener)
        myAxisAccountModel.unsetListener()
        super.onCleared()
    }

    fun openMyAxisProfileWeb() {
        val myAxisProfileIntent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse(MY_AXIS_PROFILE_URL))
        launchMyAxisWeb.postValue(myAxisProfileIntent)
    }

    private fun setEmail(email: String) {
        AxisLog.i("Show remote access email: $email")
        accountText.set(email)
    }

    // First name followed by last name; the space is added only when both names are present.
    private fun resolveName(account: MyAxisAccountInfo) : String {
        // Null names count as empty: a null first name with "Doe" gives "Doe", while "Ann" with
        // "Doe" gives "Ann Doe".
        val firstName = account.firstName ?: ""
        val lastName = account.lastName ?: ""
        val space = if (firstName.isNotEmpty() && lastName.isNotEmpty()) " " else ""
        return "$firstName${space}${lastName}"
    }

    companion object {
        private const val MY_AXIS_PROFILE_URL =
            "https://auth.vendor.example/user-center/account"
    }
}
