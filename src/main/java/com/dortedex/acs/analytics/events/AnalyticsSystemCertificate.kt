/*
 * Reports certificate-related analytics as info events in the auth and config categories. The
 * sixteen public dialog functions are thin wrappers: each picks one of three dialog events and one
 * action string, then goes through logCertDialogEvent. As a result, a dialog's button presses
 * share one event and differ only in the dialog action parameter. logCertificateType first
 * classifies an issuer DN as default or custom before sending it. logCustomCAFetchStatus records
 * success or error as a status in a bundle.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle
import androidx.annotation.Keep

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsSystemCertificate {
    
    /**
     * The info dialog logs only show and copy. The new-certificate and mismatch dialogs also log
     * more, plus first and second cancel and connect choices.
     */
    fun logCertInfoDialogShown() {
        logCertDialogEvent(ACSEvent.SYSTEM_CREATOR_CERT_INFO_DIALOG, ParamValue.SHOW)
    }
    
    fun logCertInfoDialogCopy() {
        logCertDialogEvent(ACSEvent.SYSTEM_CREATOR_CERT_INFO_DIALOG, ParamValue.COPY)
    }
    
    fun logNewSystemCertDialogShown() {
        logCertDialogEvent(ACSEvent.SYSTEM_CREATOR_NEW_CERT_DIALOG, ParamValue.SHOW)
    }
    
    fun logNewSystemCertDialogMore() {
        logCertDialogEvent(ACSEvent.SYSTEM_CREATOR_NEW_CERT_DIALOG, ParamValue.MORE)
    }
    
    /**
     * CANCEL_FIRST and CANCEL_SECOND are separate values, so the first and second cancel choices
     * stay distinguishable under the same event.
     */
    fun logNewSystemCertDialogCancelFirst() {
        logCertDialogEvent(ACSEvent.SYSTEM_CREATOR_NEW_CERT_DIALOG, ParamValue.CANCEL_FIRST)
    }
    
    fun logNewSystemCertDialogConnectFirst() {
        logCertDialogEvent(ACSEvent.SYSTEM_CREATOR_NEW_CERT_DIALOG, ParamValue.CONNECT_FIRST)
    }
    
    fun logNewSystemCertDialogCopy() {
        logCertDialogEvent(ACSEvent.SYSTEM_CREATOR_NEW_CERT_DIALOG, ParamValue.COPY)
    }
    
    fun logNewSystemCertDialogCancelSecond() {
        logCertDialogEvent(ACSEvent.SYSTEM_CREATOR_NEW_CERT_DIALOG, ParamValue.CANCEL_SECOND)
    }
    
    fun logNewSystemCertDialogConnectSecond() {
        logCertDialogEvent(ACSEvent.SYSTEM_CREATOR_NEW_CERT_DIALOG, ParamValue.CONNECT_SECOND)
    }
    
    fun logCertMismatchDialogShown() {
        logCertDialogEvent(ACSEvent.CERTIFICATE_MISMATCH_CERT_DIALOG, ParamValue.SHOW)
    }
    
    fun logCertMismatchDialogMore() {
        logCertDialogEvent(ACSEvent.CERTIFICATE_MISMATCH_CERT_DIALOG, ParamValue.MORE)
    }
    
    fun logCertMismatchDialogCancelFirst() {
        logCertDialogEvent(ACSEvent.CERTIFICATE_MISMATCH_CERT_DIALOG, ParamValue.CANCEL_FIRST)
    }
    
    fun logCertMismatchDialogConnectFirst() {
        logCertDialogEvent(ACSEvent.CERTIFICATE_MISMATCH_CERT_DIALOG, ParamValue.CONNECT_FIRST)
    }
    
    fun logCertMismatchDialogCopy() {
        logCertDialogEvent(ACSEvent.CERTIFICATE_MISMATCH_CERT_DIALOG, ParamValue.COPY)
    }
    
    fun logCertMismatchDialogCancelSecond() {
        logCertDialogEvent(ACSEvent.CERTIFICATE_MISMATCH_CERT_DIALOG, ParamValue.CANCEL_SECOND)
    }
    
    fun logCertMismatchDialogConnectSecond() {
        logCertDialogEvent(ACSEvent.CERTIFICATE_MISMATCH_CERT_DIALOG, ParamValue.CONNECT_SECOND)
    }
    
    /** Event when showing info about the certificate authority type. **/
    fun logCertificateType(issuerDN: String?) {
        // The raw DN is never sent. Only the derived default or custom label is sent, as the
        // CERTIFICATE_TYPE parameter.
        val type = typeFromIssuerDN(issuerDN)
        DataAnalyticsManager.instance.logEvent(CoreCategory.AUTH, ACSEvent.CERTIFICATE_INFO, ACSParam.CERTIFICATE_TYPE, type, EventType.INFO)
    }
    
    /** Event when certificate is changed. **/
    fun logCertificateChanged() {
        DataAnalyticsManager.instance.logEvent(CoreCategory.AUTH, ACSEvent.CERTIFICATE_CHANGED, EventType.INFO)
    }
    
    fun logCustomCAFetchStatus(success: Boolean) {
        // The CoreParamValue constants themselves go to the library putString extension on Bundle,
        // keyed by CoreParam.STATUS.
        val status = if (success) CoreParamValue.SUCCESS else CoreParamValue.ERROR
        val bundle = Bundle()
        bundle.putString(CoreParam.STATUS, status)
        DataAnalyticsManager.instance.logEvent(CoreCategory.CONFIG, ACSEvent.CERTIFICATE_AUTHORITY_FETCH, bundle, EventType.INFO)
    }
    
    /**
     * A null DN counts as default, as does any DN containing the fixed marker substring. Every
     * other non-null DN counts as custom.
     */
    private fun typeFromIssuerDN(issuerDN: String?): String = if (issuerDN != null && !issuerDN.contains("axis.remoting")) ParamValue.CUSTOM else ParamValue.DEFAULT
    
    /**
     * All sixteen dialog wrappers route through here, so category AUTH and type INFO are fixed for
     * every dialog event. Changing them here changes them all.
     */
    private fun logCertDialogEvent(dialogEvent: ACSEvent, value: String) {
        DataAnalyticsManager.instance.logEvent(CoreCategory.AUTH, dialogEvent, ACSParam.DIALOG_ACTION, value, EventType.INFO)
    }
    
    /**
     * DEFAULT and CUSTOM are the certificate-type labels, and the remaining values are dialog
     * actions.
     */
    object ParamValue {
        const val DEFAULT = "default"
        const val CUSTOM = "custom"
        const val SHOW = "show"
        const val MORE = "more"
        const val CANCEL_FIRST = "cancelfirst"
        const val CONNECT_FIRST = "connectfirst"
        const val COPY = "copy"
        const val CANCEL_SECOND = "cancelsecond"
        const val CONNECT_SECOND = "connectsecond"
    }
    
    @Keep
    private enum class ACSEvent : Event {
        CERTIFICATE_INFO,
        CERTIFICATE_CHANGED,
        SYSTEM_CREATOR_CERT_INFO_DIALOG,
        SYSTEM_CREATOR_NEW_CERT_DIALOG,
        CERTIFICATE_MISMATCH_CERT_DIALOG,
        CERTIFICATE_AUTHORITY_FETCH;
        
        override val analyticsId = validEventId()
    }
    
    @Keep
    private enum class ACSParam : Param {
        CERTIFICATE_TYPE,
        DIALOG_ACTION;
        
        override val analyticsId = validParamId()
    }
}
