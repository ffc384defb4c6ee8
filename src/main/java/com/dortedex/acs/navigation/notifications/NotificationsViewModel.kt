/*
 * Exposes the selected system's notifications to the UI as two searchable lists, one for
 * notifications with cameras and one for those without, each grouped by formatted date. Whenever
 * the system in systemData changes, each list switches to a new DAO query, reports its first
 * result to analytics, then combines with the search text, maps rows to list-item data and groups
 * them. Marking as read runs on the IO dispatcher, and snapshots are fetched through requesters
 * cached per system, only when the system's API version supports them.
 */
package com.dortedex.acs.navigation.notifications

import android.graphics.Bitmap
import android.text.format.DateFormat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortedex.acs.acsapi.repositories.MediaAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsNotificationsList
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.data.SystemData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.notification.NotificationDao
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NotificationsViewModel(
    private val notificationDao: NotificationDao,
    private val systemData: StateFlow<SystemData?>,
    private val lifecycleOwner: LifecycleOwner
) : ViewModel() {
    companion object {
        /**
         * Search text longer than this is ignored rather than truncated, so the previous text
         * stays in effect.
         */
        private const val SEARCH_MAX_LENGTH = 100
        /**
         * Upstream collection stays alive this long after the last subscriber leaves, so a brief
         * resubscription does not restart the DAO query.
         */
        private const val TIMEOUT_MILLIS = 5_000L
    }

    /**
     * Both caches are keyed by the system's databaseId and never evicted, so they hold one entry
     * per system seen.
     */
    private val snapshotRequesterCache = HashMap<Long, SnapshotRequester>()
    private val supportsSnapshotsCache = HashMap<Long, Boolean>()
    /**
     * Read once at construction, so a later change of the device's clock setting is not reflected
     * by this instance.
     */
    private val uses24HourFormat = DateFormat.is24HourFormat(AcsApplication.getContext())

    private val _textToFind = MutableStateFlow("")
    val textToFind = _textToFind.asStateFlow()

    /**
     * A null system yields null rather than an empty list, letting the UI tell "no system" apart
     * from "no notifications".
     */
    private val _deviceNotifications = systemData.flatMapLatest { systemData ->
        if (systemData == null) {
            return@flatMapLatest MutableStateFlow(null)
        }

        val flow = notificationDao.getAllWithCamerasForSystem(systemData.system.databaseId).map {
            NotificationWithCamera.createMany(it)
        }
        // The first emitted list is reported to analytics
        AnalyticsNotificationsList.logDeviceNotifications(flow.first(), systemData.system)
        // flow.first() above suspends until the DAO emits once, so analytics is logged once per
        // system switch and the returned flow is then collected again.
        flow
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(TIMEOUT_MILLIS), null)

    /**
     * Blank text, including whitespace only, shows every item; the filter reruns on each search
     * change and each DAO emission.
     */
    val deviceNotifications = _textToFind.combine(_deviceNotifications) { textToFind, allItems ->
        if (textToFind.isNotBlank()) {
            val filteredItems = allItems?.filter { it.matchesSearch(textToFind, AcsApplication.getContext()) }
            AxisLog.d("${filteredItems?.size}/${allItems?.size} device notifications matched '$textToFind'")
            filteredItems
        } else {
            allItems
        }
    }.map {
        it?.map { notification ->
            DeviceNotificationListItemData.from(notification, uses24HourFormat)
        }
    }.map {
        // groupBy keeps encounter order: rows dated A, B, A give {A: [1, 3], B: [2]}, so groups
        // follow the DAO's row order.
        it?.groupBy { item -> item.formattedDate }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(TIMEOUT_MILLIS),
        _deviceNotifications.value?.let { value -> value.map { item -> DeviceNotificationListItemData.from(item, uses24HourFormat) }.groupBy { item -> item.formattedDate } }
    )

    /**
     * Same pattern as the device list, but for notifications without cameras, each wrapped as a
     * SearchableNotification so it can be searched.
     */
    private val _systemNotifications = systemData.flatMapLatest { systemData ->
        if (systemData == null) {
            return@flatMapLatest MutableStateFlow(null)
        }

        val flow = notificationDao.getAllWithoutCamerasForSystem(systemData.system.databaseId)
            .map { notificationEntities ->
                notificationEntities.map { SearchableNotification(it) }
            }
        // The first emitted list is reported to analytics
        AnalyticsNotificationsList.logSystemNotifications(flow.first(), systemData.system)
        flow
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(TIMEOUT_MILLIS), null)

    val systemNotifications = _textToFind.combine(_systemNotifications) { textToFind, allItems ->
        if (textToFind.isNotBlank()) {
            val filteredItems = allItems?.filter { it.matchesSearch(textToFind, AcsApplication.getContext()) }
            AxisLog.d("${filteredItems?.size}/${allItems?.size} system notifications matched '$textToFind'")
            filteredItems
        } else {
            allItems
        }
    }.map {
        it?.map { notification ->
            SystemNotificationListItemData.from(notification, uses24HourFormat)
        }
    }.map {
        it?.groupBy { item -> item.formattedDate }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(TIMEOUT_MILLIS),
        _systemNotifications.value?.let { value -> value.map { item -> SystemNotificationListItemData.from(item, uses24HourFormat) }.groupBy { item -> item.formattedDate } }
    )

    /**
     * Changes flow into both list pipelines through _textToFind.
     */
    fun onSearchTextChange(newTextToFind: String) {
        if (newTextToFind.length <= SEARCH_MAX_LENGTH) {
            _textToFind.value = newTextToFind
        }
    }

    /**
     * The message id takes precedence; the local notification id is used only when there is none.
     * The returned Job lets callers await the write.
     */
    fun markAsReadAsync(messageId: String?, notificationId: Long): Job = viewModelScope.launch(context = Dispatchers.IO) {
        if (messageId != null) {
            notificationDao.markAsRead(messageId)
        } else {
            notificationDao.markAsRead(notificationId)
        }
    }

    fun requestSnapshot(
        cameraId: String?,
        messageId: String?,
        initiationTime: Long,
        cameraName: String?,
        notificationId: Long,
        scope: CoroutineScope,
    ): StateFlow<Bitmap?> {
        // Stays null if snapshots are unsupported; otherwise the requester's callback sets it when
        // a bitmap arrives.
        val result = MutableStateFlow<Bitmap?>(null)

        // Requires a selected system; a null systemData value throws here.
        if (getSupportsSnapshots(systemData.value!!.system)) {
            getSnapshotRequester(systemData.value!!.system).request(
                cameraId,
                messageId,
                initiationTime,
                cameraName,
                notificationId,
                scope,
                callback = {
                    result.value = it
                },
            )
        }

        return result
    }

    private fun getSnapshotRequester(system: SystemInfo): SnapshotRequester {
        // Created lazily on first use for a system and bound to viewModelScope and lifecycleOwner,
        // then reused for later requests.
        return snapshotRequesterCache[system.databaseId] ?: SnapshotRequester(system, viewModelScope, lifecycleOwner).also {
            snapshotRequesterCache[system.databaseId] = it
        }
    }

    private fun getSupportsSnapshots(system: SystemInfo): Boolean {
        val result = supportsSnapshotsCache[system.databaseId]
        return if (result != null) {
            result
        } else {
            // Computed once per databaseId, so a later API version change for the same system is
            // not picked up.
            system.apiVersion.isGreaterThanOrEqual(MediaAcsApiRepository.GET_SNAPSHOT_REQUIRE_API_VERSION).also {
                supportsSnapshotsCache[system.databaseId] = it
            }
        }
    }
}
