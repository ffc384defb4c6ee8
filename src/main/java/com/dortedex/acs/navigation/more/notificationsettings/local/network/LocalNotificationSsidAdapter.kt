/*
 * Lists the SSIDs of one SystemInfo, using system.ssids directly as its data. Adds and removes
 * change that list in place, so the caller's SystemInfo sees them, and each change triggers a full
 * notifyDataSetChanged. A row's delete button only reports its SSID to the listener; the row stays
 * until removeSsidFromList is called.
 */
package com.dortedex.acs.navigation.more.notificationsettings.local.network

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.acs.R
import com.dortedex.acs.data.SystemInfo

class LocalNotificationSsidAdapter(var system: SystemInfo,
             val localNotificationSsidAdapterListener: LocalNotificationSsidAdapterListener
): RecyclerView.Adapter<LocalNotificationSsidAdapter.SsidViewHolder>() {

    inner class SsidViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val textViewSsidName: TextView = itemView.findViewById(R.id.ssid_name_textview)
        val deleteSsidButton: ImageButton = itemView.findViewById(R.id.delete_ssid_button)
    }

    interface LocalNotificationSsidAdapterListener {
        fun onDeleteSsid(ssid: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SsidViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.local_notification_system_ssid_list_row, parent, false)
        return SsidViewHolder(view)
    }

    override fun onBindViewHolder(holder: SsidViewHolder, position: Int) {
        holder.textViewSsidName.text = system.ssids[position]
        holder.deleteSsidButton.setOnClickListener {
            // The position is captured at bind time; the full rebind after every list change keeps
            // it matched to the shown row.
            localNotificationSsidAdapterListener.onDeleteSsid(system.ssids[position])
        }
    }

    override fun getItemCount() = system.ssids.size

    fun addSsidToList(ssid: String): Boolean {
        val addedSuccessfully: Boolean
        // Duplicates are found by exact string equality, so "Home" and "home" are both kept; a
        // duplicate returns false and leaves the list unchanged.
        if (!system.ssids.contains(ssid)) {
            system.ssids.add(ssid)
            notifyDataSetChanged()
            addedSuccessfully = true
        } else {
            addedSuccessfully = false
        }
        return addedSuccessfully
    }

    fun removeSsidFromList(ssid: String) {
        system.ssids.remove(ssid)
        notifyDataSetChanged()
    }

    fun syncSystemFromDatabase(system: SystemInfo) {
        // Swaps in a different SystemInfo, so later adds and removes go to the new object's list.
        this.system = system
        notifyDataSetChanged()
    }
}
