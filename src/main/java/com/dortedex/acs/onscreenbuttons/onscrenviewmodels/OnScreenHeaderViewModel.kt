/*
 * Holds the list header's title and whether it has a parent as LiveData, and passes back presses
 * to the listener with the parent header. updateHeader replaces the shown header, and attach and
 * cleanup set and clear the listener.
 */
package com.dortedex.acs.onscreenbuttons.onscrenviewmodels

import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.onscreenbuttons.OnScreenHeader
import com.dortedex.acs.onscreenbuttons.OnScreenListListener

class OnScreenHeaderViewModel(
        var onScreenHeader: OnScreenHeader,
        private var onScreenHeaderListener: OnScreenListListener?
) {
    val headerTitle = MutableLiveData<String>()
    val hasParent = MutableLiveData<Boolean>()

    init {
        headerTitle.postValue(onScreenHeader.title)

        // Only true is posted here; with no parent, hasParent stays unset until updateHeader posts
        // false.
        if(onScreenHeader.parent != null) {
            hasParent.postValue(true)
        }
    }

    /**
     * Does nothing at a top-level header or when no listener is attached.
     */
    fun onListBackPressed() {
        onScreenHeader.parent?.let {
            onScreenHeaderListener?.onListBack(it)
        }
    }

    fun updateHeader(onScreenHeader: OnScreenHeader) {
        if(onScreenHeader.parent == null) {
            hasParent.postValue(false)
        } else {
            hasParent.postValue(true)
        }

        headerTitle.postValue(onScreenHeader.title)
        // The field is replaced after posting, and later back presses use this new header's
        // parent.
        this.onScreenHeader = onScreenHeader
    }

    fun attach(onScreenHeaderListener: OnScreenListListener?) {
        this.onScreenHeaderListener = onScreenHeaderListener
    }

    fun cleanup() {
        onScreenHeaderListener = null
    }
}
