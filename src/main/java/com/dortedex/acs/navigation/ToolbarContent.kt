/*
 * Holds a toolbar's title, up to three icons and its layout flags as one immutable value.
 */
package com.dortedex.acs.navigation

import android.view.View

/**
 * Every field has a default, so callers set only what differs; the click listener defaults to a
 * no-op rather than null.
 */
data class ToolbarContent(val title: String? = null,
                          val standardTitlePlacement: Boolean? = true,
                          val navigationIcon: ToolbarIconResource? = null,
                          val toolbarClickListener: View.OnClickListener? = View.OnClickListener { },
                          val secondaryIcon: ToolbarIconResource? = null,
                          val extraIcon: ToolbarIconResource? = null,
                          val hideStatusbarInLandscape: Boolean = false,
                          val isTransparentToolbar: Boolean = false,
                          val isLowToolbar: Boolean = false)
