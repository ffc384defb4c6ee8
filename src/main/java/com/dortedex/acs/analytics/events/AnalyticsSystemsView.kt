/*
 * Logs analytics about the list of systems: whether a refresh succeeded or failed, how many local
 * and remote systems there are, and how many system ids are duplicated. getDuplicateSystemIdCount
 * computes the duplicate counts and returns them keyed by ACSParam. logDuplicateSystems reads
 * those counts back out and sends them. Refresh errors go through DataAnalyticsErrorManager, while
 * everything else goes to DataAnalyticsManager.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle

import com.dortedex.acs.analytics.DataAnalyticsErrorManager
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId

object AnalyticsSystemsView{
    private enum class ACSEvent: Event {
        REFRESH_LIST, NBR_OF_SYSTEMS, NBR_OF_DUPLICATE_SYSTEMS;

        override val analyticsId = validEventId()
    }

    enum class ACSParam(): Param {
        NBR_LOCAL_SYSTEMS,
        NBR_REMOTE_SYSTEMS,
        NBR_REMOTE_SYSTEMS_NOT_LOGGED_IN,
        NBR_SYSTEMS,
        NBR_OF_LOCAL_DUPLICATES,
        NBR_OF_REMOTE_DUPLICATES_IN_LOCAL;

        override val analyticsId = validParamId()
    }

    /**
     * Success sends a single STATUS parameter, while the error path builds a bundle because
     * DataAnalyticsErrorManager takes one along with the ErrorData.
     */
    fun logRefreshSuccess(){
        DataAnalyticsManager.instance.logEvent(
            CoreCategory.SITE,
            ACSEvent.REFRESH_LIST,
            CoreParam.STATUS,
            CoreParamValue.SUCCESS.analyticsId,
            EventType.INFO
        )
    }

    fun logRefreshError(errorData: ErrorData){
        val bundle = Bundle()
        bundle.putString(CoreParam.STATUS, CoreParamValue.ERROR)
        DataAnalyticsErrorManager.logError(
            CoreCategory.SITE,
            ACSEvent.REFRESH_LIST,
            bundle,
            errorData
        )
    }

    fun logNbrOfSystems(nbrOfLocal: Int, remoteSystems: List<SystemInfo>){
        val bundle = Bundle()
        bundle.putInt(ACSParam.NBR_LOCAL_SYSTEMS, nbrOfLocal)

        // A remote system counts as not logged in when hasCredentials() returns false or null. The
        // total is simply local count plus remote list size, with no removal of systems that
        // appear in both.
        bundle.putInt(ACSParam.NBR_REMOTE_SYSTEMS, remoteSystems.size)
        //nbr. of remote systems not logged in
        val nbrOfRemoteSystemsNotLoggedIn = remoteSystems.count {it.hasCredentials() != true}
        bundle.putInt(ACSParam.NBR_REMOTE_SYSTEMS_NOT_LOGGED_IN, nbrOfRemoteSystemsNotLoggedIn)
        //nbr. of systems
        bundle.putInt(ACSParam.NBR_SYSTEMS, nbrOfLocal + remoteSystems.size)

        DataAnalyticsManager.instance.logEvent(CoreCategory.GENERAL, ACSEvent.NBR_OF_SYSTEMS, bundle, EventType.INFO)
    }

    fun logDuplicateSystems(localSystems: List<SystemInfo>, remoteSystems: List<SystemInfo>){
        val duplicates = getDuplicateSystemIdCount(localSystems, remoteSystems)
        // The ?: 0 fallbacks only matter if the map lacks a key; getDuplicateSystemIdCount always
        // fills both.
        val nbrOfLocalDuplicates = duplicates[ACSParam.NBR_OF_LOCAL_DUPLICATES] ?: 0
        val nbrOfRemoteDuplicatesInLocal = duplicates[ACSParam.NBR_OF_REMOTE_DUPLICATES_IN_LOCAL] ?: 0

        val bundle = Bundle()
        bundle.putInt(ACSParam.NBR_OF_LOCAL_DUPLICATES, nbrOfLocalDuplicates)
        bundle.putInt(ACSParam.NBR_OF_REMOTE_DUPLICATES_IN_LOCAL, nbrOfRemoteDuplicatesInLocal)

        DataAnalyticsManager.instance.logEvent(CoreCategory.GENERAL, ACSEvent.NBR_OF_DUPLICATE_SYSTEMS, bundle, EventType.INFO)
    }

    /**
     * Both counts are numbers of distinct duplicated ids, not numbers of extra copies. For
     * example, local ids [A, A, B] and remote ids [B, C, C] give 1 local duplicate (A) and 1
     * remote-in-local duplicate (B). C is not counted, since repeats within the remote list are
     * removed first.
     */
    fun getDuplicateSystemIdCount(localSystems: List<SystemInfo>, remoteSystems: List<SystemInfo>): Map<Param, Int>{
        val localIds = localSystems.map { systemInfo -> systemInfo.systemId }
        val remoteIds = remoteSystems.map { systemInfo -> systemInfo.systemId }
        //Local duplicates
        val duplicateLocalIds = localIds
            .groupingBy { it }
            .eachCount()
            .filter { it.value > 1 }
        val nbrOfLocalDuplicates = duplicateLocalIds.size
        //Remote duplicates in local list
        val distinctLocalIds = localIds.distinct()
        // Each list is made distinct before joining, so an id can reach a count of 2 only by being
        // in both lists.
        val duplicateRemoteIds = (remoteIds.distinct()+distinctLocalIds)
            .groupingBy { it }
            .eachCount()
            .filter { it.value > 1 }
        val nbrOfRemoteDuplicatesInLocal = duplicateRemoteIds.size


        return mapOf(
            ACSParam.NBR_OF_LOCAL_DUPLICATES to nbrOfLocalDuplicates,
            ACSParam.NBR_OF_REMOTE_DUPLICATES_IN_LOCAL to nbrOfRemoteDuplicatesInLocal
        )
    }
}
