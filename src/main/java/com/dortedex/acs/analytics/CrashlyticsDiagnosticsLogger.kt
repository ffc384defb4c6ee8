/*
 * Writes short diagnostic lines about thread count, memory, app start, cameras, SRA mode, server
 * version and playback to both the local log and the analytics crash log. Every public method
 * funnels through logMessage. logThreadCount is the only one that works asynchronously: it
 * launches on a shared IO scope. It also keeps a process-wide call count and first-call timestamp,
 * so each line shows how many times it has run and over how long.
 */
package com.dortedex.acs.analytics

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import android.os.SystemClock

import com.dortedex.acs.analytics.events.AnalyticsMyAxis
import com.dortedex.acs.data.Camera
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.timeline.EventDb

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object CrashlyticsDiagnosticsLogger {
    private const val BYTES_PER_MB = 1024L * 1024L

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later logThreadCount
     * calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Shared by all logThreadCount calls; a value of 0 in firstLogTimeMillis means no call has
     * recorded its time yet.
     */
    internal val threadCountLogCount = AtomicInteger(0)
    internal val firstLogTimeMillis = AtomicLong(0)

    fun logThreadCount(context: Context, loggedArea: String) {
        scope.launch {
            val activeThreads = Thread.activeCount()
            val logCount = threadCountLogCount.incrementAndGet()

            // Track first log time for time elapsed calculation
            val currentTime = SystemClock.elapsedRealtime()
            // Only the first caller's compareAndSet succeeds, so that call's elapsed time is 0.
            // Reading get() afterwards gives concurrent callers the winning timestamp.
            firstLogTimeMillis.compareAndSet(0L, currentTime)
            val elapsedMillis = currentTime - firstLogTimeMillis.get()
            val elapsedDuration = elapsedMillis.toDuration(DurationUnit.MILLISECONDS)

            // inWholeHours is not capped, while the minute and second components run 0..59. For
            // example, 3725000 ms becomes "1h 2m 5s", 65000 ms becomes "1m 5s" and 5000 ms becomes
            // "5s".
            val elapsedHours = elapsedDuration.inWholeHours
            val elapsedMinutes = elapsedDuration.inWholeMinutes % 60
            val elapsedSeconds = elapsedDuration.inWholeSeconds % 60

            val timeElapsedString = buildString {
                if (elapsedHours > 0) append("${elapsedHours}h ")
                if (elapsedHours > 0 || elapsedMinutes > 0) append("${elapsedMinutes}m ")
                append("${elapsedSeconds}s")
            }

            // App memory (JVM heap)
            val runtime = Runtime.getRuntime()
            // Used heap is allocated minus free. Integer division truncates, so 1.9 MB is reported
            // as 1.
            val usedHeapMB = (runtime.totalMemory() - runtime.freeMemory()) / BYTES_PER_MB
            val maxHeapMB = runtime.maxMemory() / BYTES_PER_MB

            // Native heap allocations
            val nativeHeapMB = Debug.getNativeHeapAllocatedSize() / BYTES_PER_MB

            // Device RAM available
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            // getMemoryInfo fills the passed memInfo object in place, which is why it is created
            // first.
            activityManager.getMemoryInfo(memInfo)
            val availableDeviceRAM_MB = memInfo.availMem / BYTES_PER_MB
            val totalDeviceRAM_MB = memInfo.totalMem / BYTES_PER_MB
            val lowMemory = memInfo.lowMemory

            logMessage(
                "Thread count: $activeThreads, " +
                        "Heap used/max: $usedHeapMB/$maxHeapMB MB, " +
                        "Native used: $nativeHeapMB MB, " +
                        "Device available/total: $availableDeviceRAM_MB/$totalDeviceRAM_MB MB, " +
                        "lowMem=$lowMemory, " +
                        "(logged $logCount times over $timeElapsedString, $loggedArea)"
            )
        }
    }

    fun logAppStart() {
        logMessage("App started on Android ${Build.VERSION.RELEASE_OR_CODENAME}, SDK ${Build.VERSION.SDK_INT}")
    }

    fun logCameraInfo(cameras: List<Camera>) {
        logMessage("Camera count: ${cameras.size}")
    }

    fun logSraVersionStatus(sraVersion: AnalyticsMyAxis.SraVersion) {
        // Because this when is used as an expression, it must cover every SraVersion, so a new
        // case will not compile until it is mapped here.
        val sraVerStr = when (sraVersion) {
            AnalyticsMyAxis.SraVersion.V2 -> "SRA v2"
            AnalyticsMyAxis.SraVersion.None -> "Local"
        }
        logMessage("SRA or local: $sraVerStr")
    }

    fun logServerVersion(serverVersion: String) {
        logMessage("Server version: $serverVersion")
    }

    fun logPlayback(currentEvent: EventDb) {
        logMessage("Playback on first frame: resolution=${currentEvent.width}x${currentEvent.height}, fps=${currentEvent.frameRate}")
    }

    /**
     * Each message goes to AxisLog at verbose level and to the crash log. This runs on the
     * caller's thread except when it is reached from logThreadCount.
     */
    internal fun logMessage(message: String) {
        AxisLog.v(message)
        DataAnalyticsManager.getInstance().logCrashLogMessage(message)
    }
}
