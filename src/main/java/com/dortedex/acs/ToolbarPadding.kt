/*
 * Holds the toolbar's top, left and right padding, computed from insets.
 */
package com.dortedex.acs

data class ToolbarPadding(val top: Int, val left: Int, val right: Int)
