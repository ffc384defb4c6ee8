/*
 * Counts remote-access outcomes per server in memory and reports them as analytics events when the
 * observed lifecycle reaches ON_STOP. Calls to logGetDeviceSignalChannel and logDataChannelCreated
 * add to two ConcurrentHashMaps keyed by server, and each flush sends one INFO event per server
 * key through DataAnalyticsManager and then clears its map. Counts therefore cover only the calls
 * made since the previous flush.
 */
package com.dortedex.acs.analytics

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData
import com.dortedex.lib.remoteaccess.accws.ErrorType
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalytics
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class AnalyticsRemoteAccess : RemoteAccessAnalytics, LifecycleObserver {

    /**
     * Bundle keys for the flushed events; ERROR_PREFIX and HTTP_CODE are joined with an error code
     * or type to build dynamic keys rather than being used alone.
     */
    object Param {
        internal val SERVER = "server"
        internal val SUCCESSES = "nbr_of_success"
        internal val FAILS = "nbr_of_failed"
        internal val ERROR_PREFIX = "nbr_of_error_"
        internal val HTTP_CODE = "http_code_"

        internal val NBR_OF_DATA_CHANNELS = "nbr_of_data_channels"
        internal val NBR_OF_HOLE_PUNCH_NEVER_TRIED_DISABLED = "nbr_of_hole_punch_never_tried_disabled"
        internal val NBR_OF_HOLE_PUNCH_NEVER_TRIED_NO_WIFI = "nbr_of_hole_punch_never_tried_no_wifi"
        internal val NBR_OF_HOLE_PUNCH_NEVER_TRIED_UNSTABLE = "nbr_of_hole_punch_never_tried_unstable"
        internal val NBR_OF_HOLE_PUNCH_TRIED_SUCCESSFUL = "nbr_of_hole_punch_successful"
        internal val NBR_OF_HOLE_PUNCH_TRIED_FAILED = "nbr_of_hole_punch_failed"
    }

    /**
     * Event names passed with the "remoteaccess" category to EventBuilder.getEvent.
     */
    object Event {
        internal val GET_DEVICE_SIGNAL_CHANNEL = "getdevicesignalchannel"
        internal val DATA_CHANNEL_CREATED = "datachannelcreated"
    }

    /**
     * Running totals for one signal-channel server; errorsMap holds one counter per derived error
     * key, and each of those keys becomes its own bundle entry.
     */
    data class GetDeviceSignalInfo(var nbrOfSuccess: Int = 0,
                                   var nbrOfFailed: Int = 0,
                                   var errorsMap: MutableMap<String, Count> = ConcurrentHashMap())

    /**
     * Running totals for one TURN server; nbrOfDataChannels counts every creation, while the
     * hole-punch fields count only results that match a known string.
     */
    data class DataChannelInfo(var nbrOfDataChannels: Int = 0,
                               var nbrOfHolePunchDisabled: Int = 0,
                               var nbrOfHolePunchNoWifi: Int = 0,
                               var nbrOfHolePunchUnstable: Int = 0,
                               var nbrOfHolePunchSuccess: Int = 0,
                               var nbrOfHolePunchFailed: Int = 0)

    /**
     * Mutable holder, so an error count can be bumped in place without putting a new value back
     * into the map.
     */
    data class Count(var intCount: Int = 0)

    private val dataChannelInfos: MutableMap<String, DataChannelInfo> = ConcurrentHashMap()  // server, DataChannelInfo
    private val getDeviceSignalInfos: MutableMap<String, GetDeviceSignalInfo> = ConcurrentHashMap()  // server, GetDeviceSignalInfo

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onEnterForeground() {
        AxisLog.i("App enters foreground")
    }

    /**
     * Flushes both caches, data channels first and then signal channel, so each batch of totals is
     * sent before it is cleared.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onEnterBackground() {
        AxisLog.i("App enters background")

        sendAnalyticsDataChannelCreationsCache()
        sendAnalyticsGetDeviceSignalCache()
    }

    @Synchronized
    override fun logGetDeviceSignalChannel(isSuccess: Boolean, host: String, accWsErrorData: AccWsErrorData?) {

        val serverKey = host.removePrefix("https://")

        // On first sight of a server a fresh GetDeviceSignalInfo is filled and then stored; later
        // calls update the stored one in place.
        if (getDeviceSignalInfos[serverKey] != null) {
            addGetDeviceSignalSuccessOrFail(isSuccess, getDeviceSignalInfos[serverKey]!!)
            addAccWsError(accWsErrorData, getDeviceSignalInfos[serverKey]!!)

        } else {
            val getDeviceSignalInfo = GetDeviceSignalInfo()

            addGetDeviceSignalSuccessOrFail(isSuccess, getDeviceSignalInfo)
            addAccWsError(accWsErrorData, getDeviceSignalInfo)

            getDeviceSignalInfos[serverKey] = getDeviceSignalInfo
        }
    }

    /**
     * The address is used as the key exactly as given, with no prefix removal.
     */
    override fun logDataChannelCreated(holePunchResult: String, turnServerAddress: String) {

        if (dataChannelInfos[turnServerAddress] != null) {
            dataChannelInfos[turnServerAddress]!!.nbrOfDataChannels = dataChannelInfos[turnServerAddress]!!.nbrOfDataChannels + 1

            addHolePunchCount(holePunchResult, dataChannelInfos[turnServerAddress]!!)

        } else {
            // Starts at 1 because this call is itself the first creation for this server.
            val dataChannelInfo = DataChannelInfo(nbrOfDataChannels = 1)
            addHolePunchCount(holePunchResult, dataChannelInfo)

            dataChannelInfos[turnServerAddress] = dataChannelInfo
        }
    }

    /**
     * Shares the instance lock with logGetDeviceSignalChannel, so no count can be added between
     * the sends and the clear and then lost.
     */
    @Synchronized
    private fun sendAnalyticsGetDeviceSignalCache() {
        // With an empty map no event is sent.
        for (serverInfo in getDeviceSignalInfos) {
            val bundle = Bundle()

            bundle.putString(Param.SERVER, serverInfo.key)
            bundle.putInt(Param.SUCCESSES, serverInfo.value.nbrOfSuccess)
            bundle.putInt(Param.FAILS, serverInfo.value.nbrOfFailed)

            // Each error key is written straight into the bundle beside server, success and fail,
            // so a server with no errors sends only those three values.
            for (error in serverInfo.value.errorsMap.entries) {
                bundle.putInt(error.key, error.value.intCount)
            }

            DataAnalyticsManager.getInstance().logEvent(
                EventBuilder.getEvent("remoteaccess", Event.GET_DEVICE_SIGNAL_CHANNEL),
                bundle,
                EventType.INFO)
        }
        // Clearing starts the next reporting period from zero.
        getDeviceSignalInfos.clear()
    }

    private fun sendAnalyticsDataChannelCreationsCache() {
        for (serverInfo in dataChannelInfos) {
            val bundle = Bundle()

            bundle.putString(Param.SERVER, serverInfo.key)
            bundle.putInt(Param.NBR_OF_DATA_CHANNELS, serverInfo.value.nbrOfDataChannels)
            bundle.putInt(Param.NBR_OF_HOLE_PUNCH_NEVER_TRIED_DISABLED, serverInfo.value.nbrOfHolePunchDisabled)
            bundle.putInt(Param.NBR_OF_HOLE_PUNCH_NEVER_TRIED_NO_WIFI, serverInfo.value.nbrOfHolePunchNoWifi)
            bundle.putInt(Param.NBR_OF_HOLE_PUNCH_NEVER_TRIED_UNSTABLE, serverInfo.value.nbrOfHolePunchUnstable)
            bundle.putInt(Param.NBR_OF_HOLE_PUNCH_TRIED_SUCCESSFUL, serverInfo.value.nbrOfHolePunchSuccess)
            bundle.putInt(Param.NBR_OF_HOLE_PUNCH_TRIED_FAILED, serverInfo.value.nbrOfHolePunchFailed)

            DataAnalyticsManager.getInstance().logEvent(
                EventBuilder.getEvent("remoteaccess", Event.DATA_CHANNEL_CREATED),
                bundle,
                EventType.INFO)
        }
        dataChannelInfos.clear()
    }

    private fun addGetDeviceSignalSuccessOrFail(isSuccess: Boolean, getDeviceSignalInfo: GetDeviceSignalInfo) {
        if (isSuccess) {
            getDeviceSignalInfo.nbrOfSuccess = getDeviceSignalInfo.nbrOfSuccess + 1
        } else {
            getDeviceSignalInfo.nbrOfFailed = getDeviceSignalInfo.nbrOfFailed + 1
        }
    }

    /**
     * With null error data only the success or fail counter changes.
     */
    private fun addAccWsError(accWsErrorData: AccWsErrorData?, getDeviceSignalInfo: GetDeviceSignalInfo) {
        if (accWsErrorData != null) {
            if (accWsErrorData.errorType == ErrorType.HTTP_ERROR) {
                // For HTTP errors the code is part of the key, so an error code of 404 gives
                // "nbr_of_error_http_code_404" and each code gets its own counter.
                val httpErrorKey = Param.ERROR_PREFIX + Param.HTTP_CODE + accWsErrorData.errorCode
                createOrIncreaseMappedKey(getDeviceSignalInfo.errorsMap, httpErrorKey)
            } else {
                // Other errors are keyed by the type's lowercased text; Locale.ROOT keeps the key
                // the same under any device locale, so a type whose text is ABC gives
                // "nbr_of_error_abc".
                createOrIncreaseMappedKey(getDeviceSignalInfo.errorsMap, Param.ERROR_PREFIX + accWsErrorData.errorType.toString().toLowerCase(Locale.ROOT))
            }
        }
    }

    /**
     * A new key starts at Count(1); an existing key is incremented in place.
     */
    private fun createOrIncreaseMappedKey(map: MutableMap<String, Count>, errorKey: String) {
        if (map[errorKey] != null) {
            map[errorKey]!!.intCount = map[errorKey]!!.intCount + 1
        } else {
            map[errorKey] = Count(1)
        }
    }

    private fun addHolePunchCount(holePunchResult: String, dataChannelInfo: DataChannelInfo) {
        // Strings that match no branch leave every hole-punch counter unchanged, although the
        // caller has already counted the data channel.
        when (holePunchResult) {
            "hole_punch_never_tried_unstable" -> dataChannelInfo.nbrOfHolePunchUnstable = dataChannelInfo.nbrOfHolePunchUnstable + 1
            "hole_punch_never_tried_disabled" -> dataChannelInfo.nbrOfHolePunchDisabled = dataChannelInfo.nbrOfHolePunchDisabled + 1
            "hole_punch_never_tried_no_wifi" -> dataChannelInfo.nbrOfHolePunchNoWifi = dataChannelInfo.nbrOfHolePunchNoWifi + 1
            "hole_punch_successful" -> dataChannelInfo.nbrOfHolePunchSuccess = dataChannelInfo.nbrOfHolePunchSuccess + 1
            "hole_punch_failed" -> dataChannelInfo.nbrOfHolePunchFailed = dataChannelInfo.nbrOfHolePunchFailed + 1
        }
    }
}
