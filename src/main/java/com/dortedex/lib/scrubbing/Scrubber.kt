/*
 * Turns scrubbing requests into rendered frames. A request is answered from the cache when
 * possible. Otherwise one coroutine on the default dispatcher fetches the frame through the source
 * provider, stores it in the cache and decides whether to render it. Only one fetch runs at a
 * time. Newer requests are parked in pendingRender and started by onComplete when the fetch ends.
 * currentTimestamp and lastRenderedTimestamp are shared between caller and coroutine and decide
 * whether a late result is still worth rendering.
 */
package com.dortedex.lib.scrubbing

import android.graphics.Bitmap
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.scrubbing.extensions.toSecs
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

internal class Scrubber(
    private val provider: SourceProvider,
    private val cache: CacheProvider,
    memoryThreshold: Double,
    private val scrubRetrieverProvider: ScrubRetrieverProvider = ScrubRetrieverProvider()
): CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    /**
     * A non-positive threshold turns memory guarding off; otherwise the guard runs before each
     * fetched frame is handled.
     */
    private val memoryGuard = if (memoryThreshold > 0) { MemoryGuard(cache, memoryThreshold) } else { null }

    private var getFrameRoutine: Deferred<Unit>? = null

    private var lastRenderedTimestamp: Long = -1
    private var currentTimestamp: Long = -1
    /**
     * Holds at most one waiting request; each request made while a fetch is active overwrites the
     * previous one.
     */
    private var pendingRender: Pair<ScrubFrameData, (ScrubFrame) -> Long>? = null

    /**
     * Runs when a fetch coroutine ends, normally or by exception, and starts the parked request so
     * the newest request made during a fetch is still served.
     */
    private val onComplete: (Throwable?) -> Unit = { exception ->
        if (exception != null) {
            AxisLog.e("Exception while getting frame: $exception", exception)
        }

        synchronized(this) {
            val previousRender = pendingRender
            if (previousRender != null) {
                pendingRender = null
                getFrameRoutine = startGetFrameRoutine(previousRender.first, previousRender.second)
            }
        }
    }

    /**
     * Returns null when the frame was rendered from the cache or the request was parked, and the
     * new Deferred otherwise. A cached frame is used unless a delta frame is requested and toSecs
     * of the cached frame's timestamp differs from that of the requested one.
     */
    fun getFrameWithData(requestedFrameData: ScrubFrameData, renderFrame: (ScrubFrame) -> Long): Deferred<Unit>? {
        currentTimestamp = requestedFrameData.timestamp

        cache.getFrame(requestedFrameData.timestamp)?.let { frame ->
            if (!requestedFrameData.requestDeltaFrame || frame.data.timestamp.toSecs() == requestedFrameData.timestamp.toSecs()) {
                AxisLog.v("Found ${frame.data.name} in cache at time ${requestedFrameData.timestamp}")
                lastRenderedTimestamp = renderFrame(frame)
                return null
            } else {
                AxisLog.v("Found I-frame in cache at time " + requestedFrameData.timestamp + ", but delta-frame is requested. Re-fetching from source.")
            }
        }

        synchronized(this) {
            if (getFrameRoutine?.isActive == true) {
                pendingRender = Pair(requestedFrameData, renderFrame)
                AxisLog.v("getFrameRoutine already running. Saving a pendingRender at time ${pendingRender?.first}")
                return null
            } else {
                AxisLog.v("Starting downloading of ${requestedFrameData.name} at time ${requestedFrameData.timestamp}")
                getFrameRoutine = startGetFrameRoutine(requestedFrameData, renderFrame)
            }

            return getFrameRoutine
        }
    }

    private fun startGetFrameRoutine(requestedFrameData: ScrubFrameData, renderFrame: (ScrubFrame) -> Long): Deferred<Unit> {
        val job: Deferred<Unit> = async {
            handleSource(requestedFrameData) { frameFound ->
                memoryGuard?.guard()

                val requestedTime = requestedFrameData.timestamp
                val recordedTime = frameFound.data.timestamp

                if (frameFound.isValid()) {
                    AxisLog.d("Found ${requestedFrameData.name} at $requestedTime, recorded at $recordedTime, storing it in the cache")
                    cache.storeFrame(requestedTime, frameFound)
                }

                // A frame renders if nothing has been rendered yet while this fetch runs, or if it
                // lies closer to the newest request than the last rendered one; e.g. current
                // 10000, last rendered 4000, requested 9000 gives 1000 < 6000, so it renders.
                val isLatestRequestAvailable = getFrameRoutine == null || getFrameRoutine?.isCancelled == true || lastRenderedTimestamp != -1L
                val isCloserThanCurrent = abs(requestedTime - currentTimestamp) < abs(lastRenderedTimestamp - currentTimestamp)
                val shouldRender = !isLatestRequestAvailable || isCloserThanCurrent

                if (shouldRender) {
                    AxisLog.v("Will render downloaded ${requestedFrameData.name} frame at time $requestedTime")
                    lastRenderedTimestamp = renderFrame(frameFound)
                }
            }
        }

        job.invokeOnCompletion(onComplete)

        return job
    }

    /**
     * Each source from the provider becomes a frame carrying the source's own timestamp, or the
     * requested one if it has none, plus the original delta-frame flag. Other source types go
     * through a retriever, closed by use, that seeks an I-frame. Every source is reported back
     * with elapsed milliseconds and any failure.
     */
    private fun handleSource(requestedFrameData: ScrubFrameData, foundFrame: (ScrubFrame) -> Unit) {
        try {
            provider.getSource(requestedFrameData) { resolvedSource ->
                // No source for this time: nothing to render.
                val scrubbingSource = resolvedSource ?: return@getSource
                val startTime = System.currentTimeMillis()
                var exception: Throwable? = null

                val foundTimestamp = scrubbingSource.timestamp ?: requestedFrameData.timestamp
                val fittedFrameData = ScrubFrameData(foundTimestamp, requestedFrameData.requestDeltaFrame)

                val source = scrubbingSource.source

                when (source) {
                    is Bitmap -> foundFrame(BitmapFrame(source, fittedFrameData))

                    is ByteArray -> foundFrame(ByteArrayFrame(source, fittedFrameData))

                    else -> {
                        try {
                            scrubRetrieverProvider.getRetriever(scrubbingSource).use { scrubRetriever ->
                                val frame = ByteArrayFrame(scrubRetriever.seekIFrame(), fittedFrameData)
                                foundFrame(frame)
                            }
                        } catch (e: Throwable) {
                            exception = e
                            AxisLog.e("Scrubbing failed with error message: ${e.message}", e)
                            // Only an OutOfMemoryError, thrown directly or as the cause, clears the cache.
                            if (e is OutOfMemoryError || e.cause is OutOfMemoryError) {
                                AxisLog.d("Out of memory, clearing cache.")
                                cache.clearCache()
                            }
                        }
                    }
                }

                val elapsedTime = System.currentTimeMillis() - startTime
                provider.resolved(scrubbingSource, elapsedTime, exception)
            }
        } catch (e: Throwable) {
            // Runtime exceptions leave the coroutine and reach onComplete; any other throwable
            // yields an empty bitmap frame at the requested time.
            if (e is RuntimeException) {
                throw e
            }
            AxisLog.e("Scrubbing getSource failed, time: ${requestedFrameData.timestamp} error message: ${e.message}", e)
            foundFrame(BitmapFrame(emptyBitmap(), requestedFrameData))
        }
    }

    fun emptyBitmap(): Bitmap = EMPTY_FRAME_BITMAP
}
