/*
 * Pairs an optional image resource id with its click listener, which defaults to a no-op.
 */
package com.dortedex.acs.navigation

import android.view.View

data class ToolbarIconResource(val iconImageResource: Int? = null,
                               val iconClickListener: View.OnClickListener? = View.OnClickListener { },)
