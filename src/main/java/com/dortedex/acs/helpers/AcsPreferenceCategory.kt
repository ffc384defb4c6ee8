/*
 * A preference category header that restyles its title each time its view is bound, applying the
 * GroupListHeader text appearance and passing the text through sizeUpFirstLetter.
 */
package com.dortedex.acs.helpers

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.dortedex.acs.R
import com.dortedex.acs.extensions.sizeUpFirstLetter

class AcsPreferenceCategory: PreferenceCategory {
    /**
     * The three constructors match PreferenceCategory's, so the header can be created from code or
     * inflated from preference XML with attributes and a default style.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onBindViewHolder(viewHolder: PreferenceViewHolder) {
        // The superclass binds the title text first, so the changes below act on the text that is
        // actually shown.
        super.onBindViewHolder(viewHolder)

        // Set custom text appearance to the title view
        val titleView = viewHolder.findViewById(android.R.id.title) as TextView
        titleView.setTextAppearance(R.style.GroupListHeader)
        titleView.text = sizeUpFirstLetter(titleView.text.toString())
    }
}
