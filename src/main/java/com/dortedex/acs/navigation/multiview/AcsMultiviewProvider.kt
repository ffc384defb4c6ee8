/*
 * Keeps the chosen system and its view items in read-only state flows that update replaces
 * together.
 */
package com.dortedex.acs.navigation.multiview

import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.multiview.MultiviewProvider
import com.dortedex.lib.multiview.ViewItemInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class AcsMultiviewProvider : MultiviewProvider {

  private val _items = MutableStateFlow<List<ViewItemInfo>>(emptyList())
  val items: StateFlow<List<ViewItemInfo>> = _items.asStateFlow()

  private val _system = MutableStateFlow<SystemInfo?>(null)
  val system: StateFlow<SystemInfo?> = _system.asStateFlow()

  /**
   * Each assignment emits on its own flow, so a collector combining both may briefly see the new
   * system paired with the old items.
   */
  fun update(system: SystemInfo, items: List<ViewItemInfo>) {
    _system.value = system
    _items.value = items
  }

}
