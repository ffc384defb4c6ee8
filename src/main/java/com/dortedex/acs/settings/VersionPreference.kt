/*
 * A settings preference that only swaps in a custom version layout; all other behaviour comes from
 * the base Preference.
 */
package com.dortedex.acs.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import com.dortedex.acs.R

class VersionPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {
    init {
        layoutResource = R.layout.version_preference
    }
}
