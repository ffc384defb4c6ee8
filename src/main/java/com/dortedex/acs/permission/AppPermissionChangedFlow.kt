package com.dortedex.acs.permission

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Emits each time the app's permissions may have changed (a permission request was answered), so that
 * collectors read the grant state again.
 */
object AppPermissionChangedFlow : Flow<Unit> by changes {
    fun notifyChanged() {
        changes.tryEmit(Unit)
    }
}

private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
