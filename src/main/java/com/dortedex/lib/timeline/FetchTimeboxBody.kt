/*
 * Loads a timebox's events inside a cancellable coroutine scope. A cancel listener cancels the
 * scope, and an INIT timebox is filled from stored events or handed to the resource to fetch.
 * Otherwise UI events are built and the timebox is marked done, and listeners are removed on both
 * exit paths.
 */
package com.dortedex.lib.timeline

import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.fetchTimeboxBody(
    timebox: Timebox,
    timeboxResource: TimeboxResource,
    useCache: Boolean
) {
    // Cancelling the timebox cancels this scope
    timebox.addTimeboxCancelListener {
        AxisLog.v("cancel, timebox.start=${timebox.start}timebox.end=${timebox.end}")
        cancel()
    }

    // Only an INIT timebox loads data. Any other status goes straight to building UI events.
    if (timebox.status == TimeboxStatus.INIT) {
        val timeboxDb = TimeboxDb.get(timebox, timeboxResource.eventSource)
        // A partial stored entry is still used when useCache is true.
        if (timeboxDb == null || (timeboxDb.isPartial() && !useCache)) {
            // Nothing usable stored: drop any partial entry and fetch from the resource
            timebox.loading()
            timeboxDb?.delete()
            timebox.removeTimeboxCancelListeners()
            timeboxResource.fetch(timebox)
            return
        }
        AxisLog.v("Found in databases: $timeboxDb")
        timebox.events = EventDb.getAll(timeboxDb)
    }

    timebox.createUiEvents()
    timebox.done()
    timebox.removeTimeboxCancelListeners()
}

/**
 * Loads one timebox off the main thread: a stored timebox gives its events straight away, any
 * other is handed to the resource to fetch (with useCache false a stored partial box is fetched
 * again). Cancelling the timebox cancels the work.
 */
class FetchTimeboxTask {
    fun fetchTimebox(timeboxResource: TimeboxResource, timebox: Timebox, useCache: Boolean) {
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                fetchTimeboxBody(timebox, timeboxResource, useCache)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                AxisLog.e("Failed to load timebox at ${timebox.start}", e)
                timebox.removeTimeboxCancelListeners()
                timebox.error()
            }
        }
    }
}
