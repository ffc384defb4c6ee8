/*
 * Collects remote-access analytics in memory, keyed by server, and reports them as one analytics
 * event per server when the app goes to the background. logGetDeviceSignalChannel counts
 * successes, failures and error kinds per host. logDataChannelCreated counts data channels and
 * hole-punch outcomes per turn server address. An observer registered on the process lifecycle at
 * construction calls both send methods in onStop. Each send method builds a Bundle per entry, logs
 * it, then clears its map so the next background period starts from zero. Socket failures bypass
 * the cache and are logged at once as non-fatal errors.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData
import com.dortedex.lib.remoteaccess.accws.ErrorType
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalytics
import java.util.concurrent.ConcurrentHashMap

class AnalyticsRemoteAccess : RemoteAccessAnalytics {

    /**
     * Keyed by the turn server address exactly as passed in; emptied after every flush.
     */
    private val dataChannelInfos: MutableMap<String, DataChannelInfo> = ConcurrentHashMap()
    private val getDeviceSignalInfos: MutableMap<String, GetDeviceSignalInfo> = ConcurrentHashMap()

    private enum class ACSEvent : Event {
        DATA_CHANNEL_CREATED, GET_DEVICE_SIGNAL_CHANNEL;

        override val analyticsId: String = validEventId()
    }

    private enum class ACSParam : Param {
        SERVER,
        NBR_OF_SUCCESS,
        NBR_OF_FAILED,
        NBR_OF_DATA_CHANNELS,
        NBR_OF_HOLE_PUNCH_NEVER_TRIED_DISABLED,
        NBR_OF_HOLE_PUNCH_NEVER_TRIED_NO_WIFI,
        NBR_OF_HOLE_PUNCH_NEVER_TRIED_UNSTABLE,
        NBR_OF_HOLE_PUNCH_SUCCESSFUL,
        NBR_OF_HOLE_PUNCH_FAILED;

        override val analyticsId: String = validParamId()
    }

    /**
     * Building blocks for error count keys; an HTTP error uses both, so error code 404 becomes
     * "nbr_of_error_http_code_404".
     */
    object CustomParam {
        const val ERROR_PREFIX = "nbr_of_error_"
        const val HTTP_CODE = "http_code_"
    }

    /**
     * nbrOfDataChannels rises on every call, while the five hole-punch counters rise only for
     * recognised result strings, so their sum can be lower than nbrOfDataChannels.
     */
    data class DataChannelInfo(
        var nbrOfDataChannels: Int = 0,
        var nbrOfHolePunchDisabled: Int = 0,
        var nbrOfHolePunchNoWifi: Int = 0,
        var nbrOfHolePunchUnstable: Int = 0,
        var nbrOfHolePunchSuccess: Int = 0,
        var nbrOfHolePunchFailed: Int = 0)

    /**
     * errorsMap maps each key built in addAccWsError to how often it occurred; every key becomes
     * its own Bundle parameter on flush.
     */
    data class GetDeviceSignalInfo(
        var nbrOfSuccess: Int = 0,
        var nbrOfFailed: Int = 0,
        var errorsMap: MutableMap<String, Count> = ConcurrentHashMap())

    /**
     * Mutable holder so a count stored in errorsMap can be raised in place without re-putting it.
     */
    data class Count(var intCount: Int = 0)

    // Events are counted per server and sent as one event each when the app goes to the background
    private val lifeCycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            AxisLog.i("App enters foreground")
        }

        override fun onStop(owner: LifecycleOwner) {
            AxisLog.i("App enters background")
            // Data-channel counts are flushed first, then the device-signal counts.
            sendAnalyticsDataChannelCreationsCache()
            sendAnalyticsGetDeviceSignalCache()
        }
    }

    init {
        // ProcessLifecycleOwner reports onStop only when the whole app leaves the foreground, not
        // per activity; addObserver must run on the main thread, so this class should be
        // constructed there.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifeCycleObserver)
    }

    /**
     * Shares this instance's lock with sendAnalyticsGetDeviceSignalCache, so an update cannot land
     * between that flush's logging and its clear() and be lost.
     */
    @Synchronized
    override fun logGetDeviceSignalChannel(isSuccess: Boolean, host: String, accWsErrorData: AccWsErrorData?) {
        val serverName = host.removePrefix("https://")
        val getDeviceSignalInfo = getDeviceSignalInfos[serverName]

        // Increase number of calls to an existing entry at the server
        if (getDeviceSignalInfo != null) {
            addGetDeviceSignalSuccessOrFail(isSuccess, getDeviceSignalInfo)
            addAccWsError(accWsErrorData, getDeviceSignalInfo)
        }
        // Create a new entry for the server
        else {
            val info = GetDeviceSignalInfo()
            addGetDeviceSignalSuccessOrFail(isSuccess, info)
            addAccWsError(accWsErrorData, info)
            getDeviceSignalInfos[serverName] = info
        }
    }

    override fun logDataChannelCreated(holePunchResult: String, turnServerAddress: String) {
        val dataChannelInfo = dataChannelInfos[turnServerAddress]

        // Increase the number of calls to an existing entry at the turn server
        if (dataChannelInfo != null) {
            dataChannelInfo.nbrOfDataChannels++
            addHolePunchCount(holePunchResult, dataChannelInfo)
        }
        // Create a new entry for the turn server since it's not found in map
        else {
            // Starts nbrOfDataChannels at 1 because this call is the first channel seen for this
            // address.
            val info = DataChannelInfo(1)
            addHolePunchCount(holePunchResult, info)
            dataChannelInfos[turnServerAddress] = info
        }
    }

    /**
     * Not cached: each socket failure is reported immediately rather than on background.
     */
    override fun logFailedToCreateSocket(e: Exception) {
        DataAnalyticsManager.getInstance().logNonFatalError(e)
    }

    private fun addGetDeviceSignalSuccessOrFail(isSuccess: Boolean, getDeviceSignalInfo: GetDeviceSignalInfo) {
        if (isSuccess) {
            getDeviceSignalInfo.nbrOfSuccess++
        } else {
            getDeviceSignalInfo.nbrOfFailed++
        }
    }

    private fun addAccWsError(accWsErrorData: AccWsErrorData?, getDeviceSignalInfo: GetDeviceSignalInfo) {
        // Null error data adds no key, so a call only changes errorsMap when error details are
        // supplied.
        accWsErrorData?.let {
            if (it.errorType == ErrorType.HTTP_ERROR) {
                val httpError = CustomParam.ERROR_PREFIX + CustomParam.HTTP_CODE + it.errorCode
                this.createOrIncreaseMappedKey(getDeviceSignalInfo.errorsMap, httpError)
            } else {
                // Non-HTTP errors are keyed by the lowercased errorType text, e.g. a type whose
                // toString is TIMEOUT gives "nbr_of_error_timeout".
                val errorType = accWsErrorData.errorType.toString().lowercase()
                this.createOrIncreaseMappedKey(getDeviceSignalInfo.errorsMap, CustomParam.ERROR_PREFIX + errorType)
            }
        }
    }

    private fun createOrIncreaseMappedKey(map: MutableMap<String, Count>, errorKey: String) {
        // Raises an existing count, otherwise stores Count(1); the check and put are separate
        // steps, so callers rely on the surrounding synchronized method.
        map[errorKey]?.apply {
            intCount++
        } ?: map.put(errorKey, Count(1))
    }

    private fun addHolePunchCount(holePunchResult: String, dataChannelInfo: DataChannelInfo) {
        // Any other result string matches no branch and is ignored, leaving only nbrOfDataChannels
        // raised.
        when (holePunchResult) {
            "hole_punch_never_tried_unstable" -> {
                dataChannelInfo.nbrOfHolePunchUnstable++
            }
            "hole_punch_never_tried_disabled" -> {
                dataChannelInfo.nbrOfHolePunchDisabled++
            }
            "hole_punch_never_tried_no_wifi" -> {
                dataChannelInfo.nbrOfHolePunchNoWifi++
            }
            "hole_punch_successful" -> {
                dataChannelInfo.nbrOfHolePunchSuccess++
            }
            "hole_punch_failed" -> {
                dataChannelInfo.nbrOfHolePunchFailed++
            }
        }
    }

    private fun sendAnalyticsDataChannelCreationsCache() {
        // One DATA_CHANNEL_CREATED event per turn server, carrying the address and its six
        // counters.
        dataChannelInfos.forEach {
            val bundle = Bundle().apply {
                putString(ACSParam.SERVER, it.key)
                putInt(ACSParam.NBR_OF_DATA_CHANNELS, it.value.nbrOfDataChannels)
                putInt(ACSParam.NBR_OF_HOLE_PUNCH_NEVER_TRIED_DISABLED, it.value.nbrOfHolePunchDisabled)
                putInt(ACSParam.NBR_OF_HOLE_PUNCH_NEVER_TRIED_NO_WIFI, it.value.nbrOfHolePunchNoWifi)
                putInt(ACSParam.NBR_OF_HOLE_PUNCH_NEVER_TRIED_UNSTABLE, it.value.nbrOfHolePunchUnstable)
                putInt(ACSParam.NBR_OF_HOLE_PUNCH_SUCCESSFUL, it.value.nbrOfHolePunchSuccess)
                putInt(ACSParam.NBR_OF_HOLE_PUNCH_FAILED, it.value.nbrOfHolePunchFailed)
            }
            DataAnalyticsManager.getInstance().logEvent(CoreCategory.REMOTE_ACCESS, ACSEvent.DATA_CHANNEL_CREATED, bundle, EventType.INFO)
        }
        // Cleared after all entries are logged so the same counts are not sent on the next
        // background.
        dataChannelInfos.clear()
    }

    @Synchronized
    private fun sendAnalyticsGetDeviceSignalCache() {
        getDeviceSignalInfos.forEach {
            val bundle = Bundle().apply {
                putString(ACSParam.SERVER, it.key)
                putInt(ACSParam.NBR_OF_SUCCESS, it.value.nbrOfSuccess)
                putInt(ACSParam.NBR_OF_FAILED, it.value.nbrOfFailed)
                // Each error key is added as its own int parameter next to the success and failure
                // totals, so the parameter set varies per server.
                it.value.errorsMap.forEach { counter ->
                    putInt(counter.key, counter.value.intCount)
                }
            }
            DataAnalyticsManager.getInstance().logEvent(CoreCategory.REMOTE_ACCESS, ACSEvent.GET_DEVICE_SIGNAL_CHANNEL, bundle, EventType.INFO)
        }
        // Runs under the same lock as logGetDeviceSignalChannel, so no entry is added between the
        // loop and this clear.
        getDeviceSignalInfos.clear()
    }
}
