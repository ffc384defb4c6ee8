/*
 * Backs the discovery ListView with its own list of discovered systems and shows each system's
 * name in a discovery_list_item row. updateList replaces that list and then signals the change on
 * the main thread, posting through a Handler when it is called from another thread. Rows are
 * recycled with a view holder stored in the view's tag, so the title lookup runs only when a row
 * is first inflated.
 */
package com.dortedex.acs.discovery

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dortedex.acs.R
import com.dortedex.acs.data.System

class SystemDiscoveryAdapter : BaseAdapter() {

    private var discoveryList = ArrayList<System>()

    override fun getCount(): Int {
        return discoveryList.size
    }

    override fun getItem(position: Int): System {
        return discoveryList[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are the hash of systemId, so systems with equal systemIds, or with colliding hashes,
        // get the same id.
        return discoveryList[position].systemId.hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rowView: View
        var viewHolder: SystemViewHolder
        // A null convertView means there is no recycled row. The row is inflated and its TextView
        // is cached in a holder on the tag.
        if (convertView == null) {
            rowView = LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.discovery_list_item, parent, false)
            viewHolder = SystemViewHolder()

            val textView = rowView.findViewById(R.id.discovery_row_title) as TextView
            viewHolder.title = textView
            rowView.tag = viewHolder
        } else {
            rowView = convertView
            // A recycled row was inflated by this method, so its tag already holds a
            // SystemViewHolder.
            viewHolder = rowView.tag as SystemViewHolder
        }

        val title = viewHolder.title
        title.text = discoveryList[position].name
        return rowView
    }

    private fun notifyOnUiThreadDataSetChanged() {
        val uiLooper = Looper.getMainLooper()
        // ListView changes must happen on the main thread. A caller already on it notifies at
        // once, and any other caller posts the notification to the main looper.
        if (Thread.currentThread() === uiLooper.thread) {
            notifyDataSetChanged()
        } else {
            val handler = Handler(uiLooper)
            handler.post(object : Runnable {
                override fun run() {
                    notifyDataSetChanged()
                }
            })
        }
    }

    fun updateList(list: ArrayList<System>) {
        // The contents are copied into the adapter's own list. Later changes to the caller's list
        // do not show until the next updateList.
        discoveryList.clear()
        discoveryList.addAll(list)
        notifyOnUiThreadDataSetChanged()
    }

    private class SystemViewHolder {
        lateinit var title: TextView
    }
}
