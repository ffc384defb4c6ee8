/*
 * Three system-bar choices for landscape: show all, hide status bar, hide all.
 */
package com.dortedex.acs

sealed interface LandscapeSystemBarsMode {
    data object ShowAll : LandscapeSystemBarsMode
    data object HideStatusBar : LandscapeSystemBarsMode
    data object HideAll : LandscapeSystemBarsMode
}
