/*
 * Shows a Compose screen built from three StateFlows of NotificationsViewModel: the search text,
 * the grouped device notifications and the grouped system notifications. The view model is created
 * from the notification DAO, the activity's systemData and this fragment. Typing goes to
 * onSearchTextChange, and both lists recompose from whatever the view model emits. Each device row
 * requests its snapshot once per notification id and shows the no-recording hint when no bitmap
 * has arrived. Row taps call markAsReadAsync, and device rows also navigate to playback.
 */
package com.dortedex.acs.navigation.notifications

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.ui.theme.AxisTheme
import com.dortedex.acs.video.VideoPagerBaseActivity
import com.dortedex.compose.rows.BasicNotificationRow
import com.dortedex.compose.rows.HeaderRow
import com.dortedex.compose.rows.SnapshotNotificationRow
import com.dortedex.lib.log.AxisLog

/**
 * The notifications tab: the current system's device notifications (with snapshots) and system
 * notifications, grouped by date, with a search field. Tapping a device notification marks it read
 * and opens playback of its camera at the notification's time.
 */
class NotificationsFragment : NavigationBaseFragment() {

    /**
     * Scoped to the activity, so the toolbar, navigation and systemData are shared with the host.
     * requireActivity throws if the fragment is detached at first use.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainActivityViewModel::class.java)
    }

    private lateinit var viewModel: NotificationsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AxisLog.i("Show notifications view")
        mainViewModel.navViewVisible(true)
        viewModel = createViewModel {
            NotificationsViewModel(
                AcsRoomDatabase.getInstance().notificationDao(),
                mainViewModel.systemData,
                this
            )
        }
        return ComposeView(requireContext()).apply {
            setBackgroundResource(R.drawable.app_background)
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AxisTheme {
                    NotificationsScreen()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Titled by the system's name, as the other tabs are, not by the screen shown before.
        mainViewModel.setToolbarContent(ToolbarContent(mainViewModel.systemData.value?.system?.name))
    }

    @Composable
    private fun NotificationsScreen() {
        // collectAsState collects for as long as the composition lives, without regard to the
        // lifecycle state.
        val textToFind by viewModel.textToFind.collectAsState()
        val deviceNotifications by viewModel.deviceNotifications.collectAsState()
        val systemNotifications by viewModel.systemNotifications.collectAsState()
        Column(modifier = Modifier.fillMaxSize()) {
            OutlinedTextField(
                value = textToFind,
                onValueChange = { viewModel.onSearchTextChange(it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                singleLine = true,
                label = { Text(stringResource(R.string.notifications_search)) }
            )
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // A null map adds nothing. Each date adds a header item followed by its rows. The
                // device- and system- prefixes keep keys unique across the two lists; without
                // them, an id 12 present in both lists would give two "12" keys, which LazyColumn
                // rejects.
                deviceNotifications?.forEach { (date, rows) ->
                    item(key = "device-$date") { HeaderRow(Modifier, date) }
                    items(rows, key = { "device-${it.notificationId}" }) { row ->
                        DeviceRow(row)
                    }
                }
                systemNotifications?.forEach { (date, rows) ->
                    item(key = "system-$date") { HeaderRow(Modifier, date) }
                    items(rows, key = { "system-${it.notificationId}" }) { row ->
                        BasicNotificationRow(Modifier, row.message, row.formattedTimeOfDay) {
                            // System notifications are marked by notification id alone, with a
                            // null message id, and open nothing.
                            viewModel.markAsReadAsync(null, row.notificationId)
                        }
                    }
                }
            }
        }
    }

    /**
     * With no type icon, the row uses the generic device-event icon. For the trigger label it uses
     * the string resource if one is set, else triggerTypeValue, else an empty string.
     */
    @Composable
    private fun DeviceRow(row: DeviceNotificationListItemData) {
        // Keyed on notificationId, so the request is made once per notification and repeated only
        // when the slot shows a different one. The returned flow is collected as the row's
        // snapshot.
        val snapshot: Bitmap? by remember(row.notificationId) {
            viewModel.requestSnapshot(
                row.cameraId,
                row.messageId,
                row.initiationTime,
                row.cameraName,
                row.notificationId,
                lifecycleScope
            )
        }.collectAsState()
        // A snapshot comes from the recording at the notification's time, so one means a recording.
        SnapshotNotificationRow(
            Modifier,
            snapshot?.asImageBitmap(),
            row.cameraName,
            row.typeIconId ?: R.drawable.ic_notification_device_event,
            row.triggerTypeResId?.let { stringResource(it) } ?: row.triggerTypeValue.orEmpty(),
            row.formattedTimeOfDay,
            row.message,
            snapshot != null,
            stringResource(R.string.notifications_no_recording),
            { openNotification(row) }
        )
    }

    /** Marks the notification read and opens playback of its camera at the notification's time. */
    private fun openNotification(row: DeviceNotificationListItemData) {
        // Marked read before the camera lookup, so a tap counts as read even when playback cannot
        // open.
        viewModel.markAsReadAsync(row.messageId, row.notificationId)
        // No camera is found when systemData, its system data or its camera list is null, as well
        // as when no camera id matches.
        val camera = mainViewModel.systemData.value?.cameras?.firstOrNull { it.cameraId == row.cameraId }
        if (camera == null) {
            AxisLog.w("Camera of the notification is not in the current system")
            return
        }
        // The arguments name a list of just this camera, selected at index 0, with row.timestamp
        // as the start time.
        val arguments = VideoPagerBaseActivity.createCameraListArgs(arrayListOf(camera), 0, row.timestamp)
        findNavController().navigate(R.id.navigation_playback, arguments)
    }
}
