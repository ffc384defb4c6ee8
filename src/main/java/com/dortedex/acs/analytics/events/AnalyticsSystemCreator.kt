/*
 * Reports the outcomes of the system creator screen to analytics. Verification successes and the
 * delete and logout actions go straight to DataAnalyticsManager. Verification errors go through
 * DataAnalyticsErrorManager together with their ErrorData. Every event is filed under the SITE
 * category, and the private enums give the event and parameter ids.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle

import com.dortedex.acs.analytics.DataAnalyticsErrorManager
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.navigation.manage.create.CreatorMode
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId

object AnalyticsSystemCreator {
    private enum class ACSEvent: Event {
        DISCOVERY,
        EDIT,
        ADD;

        override val analyticsId = validEventId()
    }

    private enum class ACSParam: Param {
        ADD_MODE;

        override val analyticsId = validParamId()
    }

    object ParamValue {
        const val ADD_MODE_PARAMETER_MANUALLY = "manually"
        const val ADD_MODE_PARAMETER_DISCOVERED = "discovered"
        const val EDIT_SYSTEM_DELETE = "delete"
        const val EDIT_SYSTEM_LOGOUT = "logout"
    }

    /**
     * The when covers every CreatorMode, so each mode picks its event. ADD and DISCOVERY also
     * record how the system was added ("manually" or "discovered"). EDIT sends only the success
     * status.
     */
    fun logSystemVerificationSuccess(mode: CreatorMode){
        val bundle = Bundle()
        bundle.putString(CoreParam.STATUS, CoreParamValue.SUCCESS)

        val event = when (mode) {
            CreatorMode.ADD -> {
                bundle.putString(ACSParam.ADD_MODE, ParamValue.ADD_MODE_PARAMETER_MANUALLY)
                ACSEvent.ADD
            }

            CreatorMode.DISCOVERY -> {
                bundle.putString(ACSParam.ADD_MODE, ParamValue.ADD_MODE_PARAMETER_DISCOVERED)
                ACSEvent.DISCOVERY
            }

            CreatorMode.EDIT -> ACSEvent.EDIT

        }
        DataAnalyticsManager.instance.logEvent(
            CoreCategory.SITE,
            event,
            bundle,
            EventType.INFO
        )
    }

    /**
     * Delete and logout are both sent as EDIT events, told apart only by their STATUS value. They
     * are typed FEATURE, while verification results use INFO.
     */
    fun logDeleteSystem(){
        DataAnalyticsManager.instance.logEvent(
            CoreCategory.SITE,
            ACSEvent.EDIT,
            CoreParam.STATUS,
            ParamValue.EDIT_SYSTEM_DELETE,
            EventType.FEATURE
        )
    }

    fun logLogOutFromSystem(){
        DataAnalyticsManager.instance.logEvent(
            CoreCategory.SITE,
            ACSEvent.EDIT,
            CoreParam.STATUS,
            ParamValue.EDIT_SYSTEM_LOGOUT,
            EventType.FEATURE
        )
    }

    fun logSystemVerificationError(mode: CreatorMode, errorData: ErrorData){
        val bundle = Bundle()
        bundle.putString(CoreParam.STATUS, CoreParamValue.ERROR)

        // Every mode other than ADD, DISCOVERY included, is reported under the EDIT event, and no
        // add mode parameter is attached to errors.
        val event = if(mode == CreatorMode.ADD) ACSEvent.ADD else ACSEvent.EDIT
        DataAnalyticsErrorManager.logError(CoreCategory.SITE, event, bundle, errorData)
    }
}
