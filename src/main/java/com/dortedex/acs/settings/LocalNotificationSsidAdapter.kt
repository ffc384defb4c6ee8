/*
 * Lists the SSIDs of one System in a RecyclerView, each row showing a name and a delete button.
 * The adapter edits system.ssids in place, so the System object held by the caller sees every add
 * or remove, and each change redraws the whole list. Delete clicks are only forwarded to the
 * listener; the adapter removes nothing on its own.
 */
package com.dortedex.acs.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.acs.R
import com.dortedex.acs.data.System

class LocalNotificationSsidAdapter(public var system: System,
                                   val localNotificationSsidAdapterListener : LocalNotificationSsidAdapterListener)
    : RecyclerView.Adapter<LocalNotificationSsidAdapter.SsidViewHolder>() {

    interface LocalNotificationSsidAdapterListener {
        fun onDeleteSsid(ssid : String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SsidViewHolder {
        return SsidViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.local_notification_system_ssid_list_row, parent, false))
    }

    override fun onBindViewHolder(holder: SsidViewHolder, position: Int) {
        holder.textViewSsidName.text = system.ssids[position]
        // The listener reads the SSID at the position captured when this row was bound.
        holder.deleteSsidButton.setOnClickListener {
            localNotificationSsidAdapterListener.onDeleteSsid(system.ssids[position])
        }
    }

    override fun getItemCount(): Int {
        return system.ssids.size
    }

    /**
     * Add ssid to list
     * @param ssid String
     * @return true if ssid not exists in the list
     */
    fun addSsidToList(ssid: String) : Boolean {
        // Duplicates are rejected by exact string match, which returns false and leaves the list
        // untouched.
        if (!system.ssids.contains(ssid)) {
            system.ssids.add(ssid)
            notifyDataSetChanged()
            return true
        }
        return false
    }

    /**
     * Remove ssid from list
     * @param ssid String
     */
    fun removeSsidFromList(ssid: String) {
        system.ssids.remove(ssid)
        notifyDataSetChanged()
    }

    /**
     * Replace the system with the given one and refresh the list
     * @param system System
     */
    fun syncSystemFromDatabase(system: System) {
        // Replaces the reference rather than copying it, so later adds and removes go to the new
        // System's list.
        this.system = system
        notifyDataSetChanged()
    }

    inner class SsidViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewSsidName = itemView.findViewById<TextView>(R.id.ssid_name_textview)
        val deleteSsidButton = itemView.findViewById<ImageButton>(R.id.delete_ssid_button)
    }
}
