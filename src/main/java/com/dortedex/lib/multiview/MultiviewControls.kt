package com.dortedex.lib.multiview

/** Starts and stops the visible items of a multiview. */
interface MultiviewControls {
    fun activate()
    fun inactivate()
}
