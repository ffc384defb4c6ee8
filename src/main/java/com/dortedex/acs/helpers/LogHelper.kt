/*
 * Returns the remote system-type string when isRemote is true and the local one otherwise,
 * including null; a null context gives null.
 */
package com.dortedex.acs.helpers

import android.content.Context
import com.dortedex.acs.R

object LogHelper {

    fun getSystemTypeString(context: Context?, isRemote: Boolean?): String? = when {
        isRemote == true -> context?.resources?.getString(R.string.system_type_remote)
        else -> context?.resources?.getString(R.string.system_type_local)
    }
}
