/*
 * Shows a popup list of six fixed playback speeds and reports the tapped speed through
 * PlaybackSpeedListener. The anchor view arrives through onAnchorViewChanged. When a row is drawn,
 * the adapter highlights it if its title equals PlayerControlViewModel.playbackSpeed.speedTitle.
 * After a tap, the listener is called first and the rows are redrawn second, so the highlight
 * moves only if that shared value changed during the listener call.
 */
package com.dortedex.acs.video.playback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dortedex.acs.R

class PlaybackSpeedMenu(
    context: Context,
    private val playbackSpeedListener: PlaybackSpeedListener
) : ListPopupWindow(context), PlaybackSpeedMenuAnchorListener {

    interface PlaybackSpeedListener {
        fun onPlaybackSpeedChanged(selectedPlaybackSpeed: PlaybackSpeed)
    }

    data class PlaybackSpeed(val speedTitle: String, val speed: Float)

    init {
        setBackgroundDrawable(
            ContextCompat.getDrawable(context, R.drawable.playback_speed_menu_background)
        )
        setAdapter(PlaybackSpeedListAdapter())
        /**
         * The dimension resource is a float in pixels, and toInt truncates any fraction.
         */
        setHeight(context.resources.getDimension(R.dimen.playback_speed_menu_height).toInt())

        setOnItemClickListener(AdapterView.OnItemClickListener { parent, _, position, _ ->
            val selectedSpeed = parent.getItemAtPosition(position) as PlaybackSpeed
            playbackSpeedListener.onPlaybackSpeedChanged(selectedSpeed)
            val adapter = parent.adapter as PlaybackSpeedListAdapter
            // Forces every visible row through getView again, so each row's background is
            // recomputed against the current shared speed.
            adapter.notifyDataSetChanged()
        })
    }

    override fun onAnchorViewChanged(anchor: View) {
        anchorView = anchor
    }

    private class PlaybackSpeedListAdapter : BaseAdapter() {
        private val playbackSpeeds = arrayOf(
            PlaybackSpeed("0.25x", 0.25f),
            PlaybackSpeed("0.5x", 0.5f),
            PlaybackSpeed("1x", 1f),
            PlaybackSpeed("2x", 2f),
            PlaybackSpeed("4x", 4f),
            PlaybackSpeed("8x", 8f)
        )

        /**
         * A recycled row keeps its PlaybackSpeedViewHolder in its tag, so findViewById runs only
         * when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: PlaybackSpeedViewHolder
            if (null == view) {
                view = LayoutInflater.from(parent.context).inflate(
                    R.layout.playback_speed_item,
                    parent,
                    false
                )
                holder = PlaybackSpeedViewHolder()
                holder.speedTitle = view.findViewById(R.id.speed_text)
                view.tag = holder
            } else {
                holder = view.tag as PlaybackSpeedViewHolder
            }
            // Rows are matched by title, not by speed value: while the shared speed's title is
            // "1x", only the third row gets the selected colour.
            if (playbackSpeeds[position].speedTitle == PlayerControlViewModel.playbackSpeed.speedTitle) {
                view.setBackgroundColor(
                    parent.context.getColor(R.color.playback_speed_item_selected)
                )
            } else {
                view.setBackgroundColor(parent.context.getColor(android.R.color.transparent))
            }
            holder.speedTitle.text = playbackSpeeds[position].speedTitle
            return view
        }

        override fun getItem(position: Int): Any {
            return playbackSpeeds[position]
        }

        override fun getItemId(position: Int): Long {
            // The id is the hash of the title, so the six distinct titles give six ids.
            return playbackSpeeds[position].speedTitle.hashCode().toLong()
        }

        override fun getCount() = playbackSpeeds.size

    }

    private class PlaybackSpeedViewHolder {
        lateinit var speedTitle: TextView
    }
}
