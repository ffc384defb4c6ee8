/*
 * Turns the outcome of a subscription request into display values for the data usage view. On
 * success, the base and overage megabyte counts become gigabyte strings and whole-number
 * percentages. On failure, the status text switches from the loading message to an error message.
 * The instance registers with the subscription model when constructed and unregisters in
 * onCleared, so callbacks stop once the view model is cleared. All values go out through
 * postValue, so the callbacks may run on any thread.
 */
package com.dortedex.acs.remote.details

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortedex.acs.R
import com.dortedex.lib.log.AxisLog
import java.text.NumberFormat

/**
 * Listens for the remote access subscription result of the current user
 * and posts live data (progress and text fields) observables to other components.
 **/
class RemoteDataUsageViewModel constructor(
    private val resource: Resources,
    private val subscriptionModel: RemoteAccessSubscriptionModel
) : ViewModel(), RemoteAccessSubscriptionModel.RemoteAccessSubscriptionListener {

    val dataBaseUsedText = MutableLiveData<String?>()
    val dataBaseProgress = MutableLiveData<Int>()
    /**
     * Starts with the loading message; only onGetSubscriptionFailed replaces it, with the error
     * text.
     */
    val dataRequestStatusText = MutableLiveData(resource.getString(R.string.remote_access_data_loading))

    val dataOverageUsedText = MutableLiveData<String>()
    val dataOverageProgress = MutableLiveData<Int>()

    init {
        subscriptionModel.addListener(this)
    }

    override fun onCleared() {
        subscriptionModel.removeListener(this)
        super.onCleared()
    }

    override fun onGetSubscriptionSuccess(subscriptionInfo: RemoteAccessSubscriptionInfo) {
        AxisLog.d("Subscription request succeeded!")

        // The format string takes two arguments: the used amount with up to two decimals and the
        // maximum with none. For example, 1536 used of 5000 formats as "1.54" and "5", and its
        // progress is 30.
        val dataUsedText = resource.getString(R.string.remote_access_of_gigabytes)

        val overageDataUsed = subscriptionInfo.overageDataUsed
        val maxOverageData = subscriptionInfo.maxOverageData
        val baseDataUsed = subscriptionInfo.baseDataUsed
        val maxBaseData = subscriptionInfo.maxBaseData

        dataBaseProgress.postValue(calculateProgress(baseDataUsed, maxBaseData))
        val formattedBaseMessage = dataUsedText.format(
            formatToGigabytes(baseDataUsed, 2),
            formatToGigabytes(maxBaseData, 0)
        )
        dataBaseUsedText.postValue(formattedBaseMessage)

        // Overage values are posted only when both the limit and the usage are positive; otherwise
        // the overage LiveData keeps whatever it held before, or stays unset.
        if (maxOverageData > 0 && overageDataUsed > 0) {
            dataOverageProgress.postValue(calculateProgress(overageDataUsed, maxOverageData))

            val formattedOverageMessage = dataUsedText.format(
                formatToGigabytes(overageDataUsed, 2),
                formatToGigabytes(maxOverageData, 0)
            )
            dataOverageUsedText.postValue(formattedOverageMessage)
        }
        val baseText = dataUsedText.format(
            formatToGigabytes(baseDataUsed, 2),
            formatToGigabytes(maxBaseData, 0)
        )
        AxisLog.i("Show remote access data information: $baseText")
    }

    override fun onGetSubscriptionFailed() {
        AxisLog.e("Show remote access data information failed!")
        dataRequestStatusText.postValue(resource.getString(R.string.remote_access_request_error))
    }

    /**
     * Divides by 1000, so gigabytes here are decimal. The default-locale NumberFormat applies that
     * locale's grouping and decimal separator, and it rounds to at most `decimals` fraction
     * digits.
     */
    private fun formatToGigabytes(megaBytes: Long, decimals: Int): String {
        val format = NumberFormat.getInstance()
        format.maximumFractionDigits = decimals
        return format.format(megaBytes / 1000f)
    }

    private fun calculateProgress(usedData: Long, maxData: Long): Int {
        // The float ratio is truncated toward zero, so 1536 / 5000 gives 30.72, which becomes 30.
        return ((usedData.toFloat() / maxData) * 100).toInt()
    }
}
