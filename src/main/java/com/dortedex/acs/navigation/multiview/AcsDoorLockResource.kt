/*
 * Adapts a view into a door lock resource that caches the latest lock state and pushes it to at
 * most one listener; updates are stored then forwarded, and a newly attached listener immediately
 * receives the cached state.
 */
package com.dortedex.acs.navigation.multiview

import com.dortedex.acs.data.View
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.door.DoorLockResource
import com.dortedex.lib.multiview.door.DoorLockState
import com.dortedex.lib.multiview.door.DoorLockStateListener

internal class AcsDoorLockResource(view: View) : DoorLockResource {

   /**
    * A URL ending in /#/42 yields 42; a null URL or no match yields unknown.
    */
   override val doorLockId = extractDoorLockIdFromURL(view.proxyWebPageParameters?.url) ?: "unknown"
   override val doorLockName = view.name
   override val viewItemInfo: ViewItemInfo = view
   /**
    * Starts as Loading so a listener attached before any update still gets a state.
    */
   private var currentDoorLockState: DoorLockState = DoorLockState.Loading
   private var listener: DoorLockStateListener? = null

   fun updateDoorLockState(state: DoorLockState) {
      AxisLog.d("Door: $doorLockName, status updated: $state")
      currentDoorLockState = state
      listener?.onDoorLockStateChanged(state)
   }

   override fun setupStateListening(listener: DoorLockStateListener) {
      this.listener = listener
      listener.onDoorLockStateChanged(currentDoorLockState)
   }

   override fun stopStateListening() {
      listener = null
   }

   companion object {
      // Captures the numeric door id that follows "/#/" at the end of the URL.
      private val doorURLIdRegex = """.*/#/([0-9]+)$""".toRegex()
      fun extractDoorLockIdFromURL(url: String?) = url?.let { doorURLIdRegex.find(it) }?.groupValues?.get(1)
   }
}
