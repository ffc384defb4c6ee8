/*
 * Backs a list view of discovered systems, showing each SystemInfo's name in a one-text row.
 * updateList replaces the adapter's entries with those given and then notifies observers on the
 * main thread. It notifies directly when already on that thread and posts otherwise. getView
 * reuses recycled rows through a holder kept in the view's tag.
 */
package com.dortedex.acs.navigation.manage.discovery

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dortedex.acs.R
import com.dortedex.acs.data.SystemInfo

class SystemDiscoveryAdapter : BaseAdapter() {

    /**
     * updateList copies entries into this list, so the caller's list object is never kept.
     */
    private var discoveryList: ArrayList<SystemInfo> = ArrayList()

    override fun getCount(): Int {
        return discoveryList.size
    }

    override fun getItem(position: Int): SystemInfo {
        return discoveryList[position]
    }

    override fun getItemId(position: Int): Long {
        // Equal systemIds give equal ids; distinct ids can still collide through hashCode.
        return discoveryList[position].systemId.hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: SystemViewHolder
        val rowView: View
        if (convertView == null) {
            rowView = LayoutInflater.from(parent.context).inflate(R.layout.discovery_list_item, parent, false)
            viewHolder = SystemViewHolder()
            viewHolder.title = rowView.findViewById(R.id.discovery_row_title)
            rowView.tag = viewHolder
        } else {
            rowView = convertView
            // The cast relies on every recycled row having been inflated by this adapter with a
            // holder tag.
            viewHolder = convertView.tag as SystemViewHolder
        }
        // getOrNull means an out-of-range position sets null text instead of throwing.
        viewHolder.title.text = discoveryList.getOrNull(position)?.name
        return rowView
    }

    private fun notifyOnUiThreadDataSetChanged() {
        // Notify directly when already on the main thread, otherwise post to it
        val uiHandler = Handler(Looper.getMainLooper())
        // Thread identity check against the main looper's thread.
        if (Thread.currentThread() === uiHandler.looper.thread) {
            notifyDataSetChanged()
        } else {
            uiHandler.post {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The list is cleared and refilled on the calling thread; only the change notification is
     * moved to the main thread.
     */
    fun updateList(list: ArrayList<SystemInfo>) {
        discoveryList.clear()
        discoveryList.addAll(list)
        // Update ui on ui thread.
        notifyOnUiThreadDataSetChanged()
    }

    private class SystemViewHolder {
        lateinit var title: TextView
    }
}
