/*
 * Supplies a multiview with one stream per camera. Update stores a system and a camera list, and
 * the position-indexed lookups and size all read from that list.
 */
package com.dortedex.acs.navigation.multiview

import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.System
import com.dortedex.lib.multiview.MultiviewStreamProvider
import com.dortedex.lib.multiview.stream.StreamViewResource

class AcsMultiviewStreamProvider : MultiviewStreamProvider {
    private var system: System? = null
    var cameraList = listOf<Camera>()

    fun update(system: System, cameraList: List<Camera>) {
        this.system = system
        this.cameraList = cameraList
    }

    /**
     * Until update is called, the system is null and the list is empty, so any position throws
     * IndexOutOfBoundsException.
     */
    override fun getStreamViewResource(position: Int): StreamViewResource {
        return AcsStreamViewResource(system, cameraList[position])
    }

    override fun getStreamInfo(position: Int): Camera {
        return cameraList[position]
    }

    override fun size(): Int {
        return cameraList.size
    }
}
