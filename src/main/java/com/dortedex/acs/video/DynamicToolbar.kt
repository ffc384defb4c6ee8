package com.dortedex.acs.video

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

/**
 * A bottom toolbar that shows at most a given number of its menu items as action buttons; the
 * rest go to the overflow menu.
 */
class DynamicToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Toolbar(context, attrs) {

    /** Shows the first [maxActionItems] items of the menu as action buttons. */
    fun show(maxActionItems: Int) {
        for (i in 0 until menu.size()) {
            menu.getItem(i).setShowAsAction(
                if (i < maxActionItems) MenuItem.SHOW_AS_ACTION_ALWAYS else MenuItem.SHOW_AS_ACTION_NEVER
            )
        }
    }
}
