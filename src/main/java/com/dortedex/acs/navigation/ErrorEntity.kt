/*
 * Describes an error dialog. It holds string resource ids for the title, message and button
 * labels, optional message arguments, optional click listeners and an ErrorAction. The labels
 * default to yes and no. equals and hashCode are written by hand because the generated data class
 * versions compare the messageParams array by reference.
 */
package com.dortedex.acs.navigation

import android.content.DialogInterface
import com.dortedex.acs.R

data class ErrorEntity(
    val titleResId: Int,
    val messageResId: Int,
    val messageParams: Array<String>? = null,
    val positiveClickListener: DialogInterface.OnClickListener? = null,
    val negativeClickListener: DialogInterface.OnClickListener? = null,
    val neutralClickListener: DialogInterface.OnClickListener? = null,
    val positiveLabelResId: Int = R.string.app_yes,
    val negativeLabelResId: Int = R.string.app_no,
    val errorAction: ErrorAction = ErrorAction.DO_NOTHING
) {
    // Message parameters are compared by content; the neutral listener is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ErrorEntity

        if (titleResId != other.titleResId) return false
        if (messageResId != other.messageResId) return false
        // Example: two entities built with separate arrayOf("x") arrays are equal. An entity with
        // a null array and one with an empty array are not equal.
        if (messageParams != null) {
            if (other.messageParams == null) return false
            if (!messageParams.contentEquals(other.messageParams)) return false
        } else if (other.messageParams != null) return false
        // Listeners are compared with their own equals.
        if (positiveClickListener != other.positiveClickListener) return false
        if (negativeClickListener != other.negativeClickListener) return false
        if (positiveLabelResId != other.positiveLabelResId) return false
        if (negativeLabelResId != other.negativeLabelResId) return false
        return errorAction == other.errorAction
    }

    /**
     * Uses the same fields as equals, with contentHashCode for the array, so equal entities get
     * equal hashes. The neutral listener is left out here too.
     */
    override fun hashCode(): Int {
        var result = titleResId
        result = 31 * result + messageResId
        result = 31 * result + (messageParams?.contentHashCode() ?: 0)
        result = 31 * result + (positiveClickListener?.hashCode() ?: 0)
        result = 31 * result + (negativeClickListener?.hashCode() ?: 0)
        result = 31 * result + positiveLabelResId
        result = 31 * result + negativeLabelResId
        result = 31 * result + errorAction.hashCode()
        return result
    }
}
