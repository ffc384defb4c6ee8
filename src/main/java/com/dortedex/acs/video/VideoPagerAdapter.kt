/*
 * Feeds a ViewPager with one video page per camera, in list order. Each page is built by
 * reflection from the given VideoBaseFragment subclass and gets its camera in the arguments that
 * VideoBaseFragment.onCreate reads; only the page on screen is resumed.
 */
package com.dortedex.acs.video

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dortedex.acs.data.Camera

/**
 * One page per camera; each page is a new [fragmentClass] with the camera in its arguments.
 */
class VideoPagerAdapter(
    fragmentManager: FragmentManager,
    private val cameras: List<Camera>,
    private val fragmentClass: Class<out VideoBaseFragment>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = cameras.size

    override fun getItem(position: Int): Fragment {
        // fragmentClass needs a no-argument constructor, or newInstance throws.
        val fragment = fragmentClass.getDeclaredConstructor().newInstance()
        fragment.arguments = Bundle().apply { putParcelable(VideoBaseFragment.ARG_CAMERA, cameras[position]) }
        return fragment
    }
}
