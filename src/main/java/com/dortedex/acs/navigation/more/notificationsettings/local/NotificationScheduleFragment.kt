/*
 * The local notifications schedule (destination navigation_notification_schedule, reached from
 * "Schedule" or "No schedule" on the local notification settings): the time periods and days in
 * which LocalNotificationService posts server notifications. "Save" stores them and switches the
 * schedule on (off when no period is left).
 */
package com.dortedex.acs.navigation.more.notificationsettings.local

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.acs.ui.theme.AxisTheme
import com.dortedex.compose.button.RoundedButton
import com.dortedex.compose.schedule.TimePeriodsListEditor
import com.dortedex.compose.schedule.TimePeriodsListTexts
import com.dortedex.lib.log.AxisLog
import com.dortedex.schedule.ScheduleViewModel
import com.dortedex.schedule.TimePeriodViewModel

/**
 * Builds its Compose UI in onCreateView and sets the toolbar in onViewCreated. viewModel is
 * assigned before setContent runs, so the content never reads it uninitialised.
 */
class NotificationScheduleFragment : NavigationBaseFragment() {

    /**
     * Shares the activity's MainActivityViewModel when an activity is attached at first use.
     * Otherwise it falls back to an instance scoped to this fragment, which the activity does not
     * see.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.let { ViewModelProvider(it).get(MainActivityViewModel::class.java) }
            ?: ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }

    /**
     * Assigned in onCreateView. Any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ScheduleViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AxisLog.i("Show local notification schedule")
        mainViewModel.navViewVisible(true)
        // The schedule's on/off flag is read and written through these two SettingsPrefsHelper
        // function references. ScheduleViewModel therefore changes the stored flag without holding
        // the preferences itself.
        viewModel = createViewModel {
            ScheduleViewModel(
                SettingsPrefsHelper::isLocalNotificationsScheduleEnabled,
                SettingsPrefsHelper::setLocalNotificationsScheduleEnabled,
            )
        }
        // Strings are resolved once here, while the fragment has a context, and then handed to the
        // editor. The picker titles reuse the card's start and end strings.
        val texts = TimePeriodsListTexts(
            header = getString(R.string.schedule_header),
            cardTitle = getString(R.string.schedule_time_period_title),
            cardStartLabel = getString(R.string.schedule_start),
            cardEndLabel = getString(R.string.schedule_end),
            cardEndOfDayLabel = getString(R.string.schedule_end_of_day),
            cardInvalidTime = getString(R.string.schedule_invalid_time),
            cardInvalidDays = getString(R.string.schedule_invalid_days),
            emptyListTitle = getString(R.string.local_notifications_no_schedule_title),
            emptyListMessage = getString(R.string.schedule_empty_message),
            pickerStartTitle = getString(R.string.schedule_start),
            pickerEndTitle = getString(R.string.schedule_end),
            okButton = getString(android.R.string.ok),
            cancelButton = getString(R.string.button_cancel),
            addPeriodButton = getString(R.string.schedule_add_period),
        )
        return ComposeView(requireContext()).apply {
            setBackgroundResource(R.drawable.app_background)
            // The composition is disposed when the view tree's lifecycle owner is destroyed, so it
            // ends with the fragment's view rather than on detach.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The editor recomposes whenever a new periods list is emitted.
                // collectAsStateWithLifecycle collects only while the lifecycle is at least
                // STARTED.
                val timePeriodViewModels by viewModel.timePeriodViewModels.collectAsStateWithLifecycle()
                // Collected so that the saved periods, which "Save" compares with, follow the storage.
                viewModel.savedTimePeriods.collectAsStateWithLifecycle()
                AxisTheme {
                    // Top padding of the action bar height keeps the content below the toolbar.
                    // The column scrolls as a whole, so the editor and the Save button move
                    // together.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = dimensionResource(R.dimen.action_bar_default_height))
                            .verticalScroll(rememberScrollState())
                    ) {
                        // Adding hands a new, default TimePeriodViewModel to
                        // addTimePeriodViewModel. Removal passes the card's own model back through
                        // the method reference.
                        TimePeriodsListEditor(
                            timePeriodViewModels = timePeriodViewModels,
                            texts = texts,
                            onAddPeriod = { viewModel.addTimePeriodViewModel(TimePeriodViewModel()) },
                            onRemovePeriod = viewModel::removeTimePeriodViewModel,
                        )
                        // Save acts only when hasEditedTimePeriods is true and
                        // hasInvalidTimePeriod is false. For any other combination the tap is
                        // ignored and nothing is shown to the user.
                        RoundedButton(
                            modifier = Modifier.padding(16.dp),
                            onClick = {
                                if (viewModel.hasEditedTimePeriods && !viewModel.hasInvalidTimePeriod) {
                                    viewModel.saveTimePeriods()
                                }
                            },
                            text = stringResource(R.string.button_save),
                        )
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set once the view exists, with the schedule title and a back icon that calls
        // onBackPressedHandled.
        mainViewModel.setToolbarContent(
            ToolbarContent(
                title = getString(R.string.local_notifications_schedule_title),
                navigationIcon = ToolbarIconResource(R.drawable.ic_back) { onBackPressedHandled() }
            )
        )
    }
}
