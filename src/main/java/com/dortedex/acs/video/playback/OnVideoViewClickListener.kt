/*
 * Single-method callback interface whose one method takes no arguments and returns nothing.
 */
package com.dortedex.acs.video.playback

interface OnVideoViewClickListener {
    fun onVideoViewClick()
}
