/*
 * Binds a DoorLockResource to its DoorLockView as a RecyclerView row, passes activate and
 * deactivate straight to the view and reports clicks to the adapter's optional listener.
 */
package com.dortedex.lib.multiview

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.lib.multiview.door.DoorLockResource
import com.dortedex.lib.multiview.door.DoorLockView

internal class DoorLockViewViewHolder(private val doorLockView: DoorLockView, private val listener: MultiviewAdapter.MultiviewItemClickListener?)
    : RecyclerView.ViewHolder(doorLockView), View.OnClickListener {

    /**
     * Stays null until configure runs, so a click before binding reports nothing.
     */
    private var viewItemResource: DoorLockResource? = null

    init {
        // Clicks are taken from the view with id door_lock_view found inside itemView.
        itemView.findViewById<ConstraintLayout>(R.id.door_lock_view).setOnClickListener(this)
    }

    fun configure(resource: DoorLockResource) {
        viewItemResource = resource
        doorLockView.configure(resource)
    }

    fun activate() {
        doorLockView.activate()
    }

    fun deactivate() = doorLockView.deactivate()

    override fun onClick(v: View) {
        viewItemResource?.let { listener?.onItemClicked(it.viewItemInfo, null) }
    }
}
