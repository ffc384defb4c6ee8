/*
 * Subclasses schedule refreshes by calling onUpdate, and the service starts them, stops them and
 * notifies them of user actions.
 */
package com.dortedex.acs.navigation.views.splitview.secureentry

/**
 * Strategy for updating door locks on screen
 */
internal sealed class DoorLockUpdateStrategy(val onUpdate: () -> Unit) {
    abstract fun startUpdates()
    abstract fun stopUpdates()
    abstract fun onUserUpdateState()
}
