/*
 * Implementers receive one of two outcomes of syncing a system with its server: the cameras found,
 * or the error details.
 */
package com.dortedex.acs.login

import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo

/**
 * General listener for handling server synchronization callbacks.
 */
interface SystemLoginModelListener {
    fun onServerSyncSuccess(system: SystemInfo, cameraList: List<Camera>)
    fun onServerSyncFailed(system: SystemInfo, errorData: ErrorData)
}
