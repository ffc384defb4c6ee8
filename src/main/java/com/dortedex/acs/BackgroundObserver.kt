/*
 * Passes each emitted background flag to the manager; false starts the proxy only if none exists.
 */
package com.dortedex.acs

import kotlinx.coroutines.flow.FlowCollector

/** Stops local https proxy while in Background */
internal class BackgroundObserver(private val manager: LocalHttpsProxyManager) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) manager.stop()
        else manager.startIfNeeded()
    }
}
