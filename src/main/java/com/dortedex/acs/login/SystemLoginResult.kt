package com.dortedex.acs.login

import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo

/**
 * Result class for login
 * @param system the connected system info object
 * @param cameraList the list of video cameras found
 */
class SystemLoginResult(
    val system: SystemInfo,
    val cameraList: List<Camera>
)
