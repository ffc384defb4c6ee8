package com.dortedex.lib.multiview.stream

import android.view.ViewGroup

/**
 * Supplies extra views shown over a stream tile (e.g. a badge). The tile configures it, puts its
 * views into a container and refreshes them whenever the handler reports an update.
 */
interface AdditionalInfoHandler {

    interface UpdateListener {
        fun onUpdate()
    }

    fun configure()

    fun deConfigure()

    fun setUpdateListener(updateListener: UpdateListener?)

    fun putViewInto(container: ViewGroup)
}
