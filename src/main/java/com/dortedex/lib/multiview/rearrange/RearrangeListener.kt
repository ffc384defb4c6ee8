package com.dortedex.lib.multiview.rearrange

import com.dortedex.lib.multiview.ViewItemResource

/** Told the new order of the items each time the user moves a tile. */
interface RearrangeListener {
    fun onItemsRearranged(itemResources: List<ViewItemResource>)
}
