/*
 * Coordinates the main activity's shared UI state by turning callbacks from SystemModel (system
 * and camera sync), BackgroundRequestExecutor (remote system list sync) and LocalProxy (data
 * channel) into LiveData, StateFlow and ObservableField values that the activity observes.
 * Entering a system runs through enterSystemDirectly, then requestSystemLogin, then SystemModel's
 * login. onUpdate then publishes systemData and clears syncInProgress once cameras arrive. Sync
 * failures become error-dialog or dialog events. A certificate mismatch opens a two-step dialog:
 * accepting reloads the stored system with the new fingerprint and syncs again, and cancelling
 * clears the current system and navigates to system management. Most events are sent with
 * postValue, so those methods can be called from background threads.
 */
package com.dortedex.acs

import android.app.ActivityManager
import android.app.Application
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortedex.acs.analytics.events.AnalyticsMyAxis
import com.dortedex.acs.analytics.events.AnalyticsSystemCertificate
import com.dortedex.acs.analytics.events.AnalyticsSystemsView
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.certificate.CertificateValidator
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.data.Camera
import com.dortedex.acs.database.DataCleaner
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.ErrorData.ErrorType
import com.dortedex.acs.data.SystemData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.helpers.ClipboardHelper
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.login.SystemModel
import com.dortedex.acs.navigation.ErrorAction
import com.dortedex.acs.navigation.ErrorEntity
import com.dortedex.acs.navigation.NavigationEntity
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.manage.login.SystemLoginEntity
import com.dortedex.acs.navigation.more.debug.DebugPrefsHelper
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.BackgroundRequestExecutor
import com.dortedex.acs.remote.RemoteSystemSyncModel
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.RemoteAccessManager
import com.dortedex.lib.remoteaccess.accws.AccWsException
import com.dortedex.lib.remoteaccess.proxy.LocalProxy
import com.dortedex.lib.remoteaccess.turn.DataChannel
import com.dortedex.lib.ui.fragments.DialogData
import com.dortedex.lib.ui.fragments.dialogData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class MainActivityViewModel(systemDatabaseId: Long, val certificateListener: CertificateListener<BaseActivity>, application: Application) : AndroidViewModel(application), SystemModel.SystemModelListener,
    BackgroundRequestExecutor.BackgroundResultListener, LocalProxy.DataChannelListener {

    /**
     * Lazy, so the Room database instance is fetched only when a certificate update first needs
     * the DAO.
     */
    private val systemDao: SystemInfoDao by lazy {
        AcsRoomDatabase.getInstance().systemInfoDao()
    }
    /**
     * Holds the system being entered and its cameras, where cameras stay null until they are
     * loaded from the database or reported by a sync. onSyncFailed compares against this system to
     * ignore failures from a system that is no longer current.
     */
    val systemData: MutableStateFlow<SystemData?> = MutableStateFlow(null)
    val navViewVisible = MutableLiveData<Boolean>()
    val attachKeyboardListener = MutableLiveData<Boolean>()

    /**
     * States whether we are currently waiting for sync to finish.
     */
    val syncInProgress = MutableLiveData<Boolean>()
    val closeSideView = MutableLiveData<Boolean>()
    val signOutClick = MutableLiveData<Unit>()

    /**
     * Used to move between navigation graphs and through navigation flows.
     */
    val navigation = SingleLiveEvent<NavigationEntity>()

    /**
     * Toolbar content data holder for the common toolbar view.
     */
    val toolbarContent = ObservableField(ToolbarContent())

    /**
     * Controls the visibility of the toolbar based on the current navigation.
     */
    val toolbarVisibility = ObservableField(false)

    /**
     * Shows an error dialog in the MainActivity.
     */
    val showErrorDialog = SingleLiveEvent<ErrorEntity>()

    /**
     * Shows an specified dialog in the MainActivity.
     */
    val showDialog: SingleLiveEvent<DialogData> = SingleLiveEvent()
    /**
     * Set with value rather than postValue, both from requestCertificateUpdate and when the user
     * accepts a changed certificate, so it must be written on the main thread.
     */
    val certificateUpdate = MutableLiveData<SystemInfo>()

    /**
     * Whether the status bar should be hidden in landscape, taken from the current toolbar content.
     */
    val statusbarLandscapeVisibility = MutableLiveData<Boolean>(false)

    /**
     * Whether data is currently relayed over a TURN connection. Listens to the local proxy while observed.
     */
    val consumingData: MutableLiveData<Boolean> = object : MutableLiveData<Boolean>(false) {
        // The listener is registered only while someone observes this LiveData, so TURN status
        // reaches the view model only then; onInactive removes it again.
        override fun onActive() {
            super.onActive()
            LocalProxy.registerDataChannelListener(this@MainActivityViewModel)
        }

        override fun onInactive() {
            super.onInactive()
            LocalProxy.unregisterDataChannelListener(this@MainActivityViewModel)
        }
    }
    val dataUsageClicked = SingleLiveEvent<Boolean>()
    val sideViewVisible = MutableLiveData<Boolean?>()
    /**
     * Carries whether video streams should resume once the side navigation is closed.
     */
    val streamsActive = SingleLiveEvent<Boolean>()
    private val systemModel: SystemModel
    /**
     * Kept so that a new enterSystemDirectly call cancels a camera load and login that have not
     * finished yet.
     */
    private var enterSystemJob: Job? = null

    /**
     * On creation, a signed-in user without an app certificate triggers a remote system sync. An
     * AccWsException from that check is only logged, and the view model stays usable.
     */
    init {
        systemModel = SystemModel(this, systemDatabaseId, certificateListener)
        if (AccountPrefsHelper.getInstance().isSignedInToMyAxis) {
            try {
                if (!RemoteAccessManager.getCertificateManager().hasAppCertificate()) {
                    //Do a sync to update my_axis_generated certificates
                    startRemoteSystemSync()
                }
            } catch (e: AccWsException) {
                AxisLog.e("Failed to check certificate.")
            }
        }
    }

    /**
     * SystemModel may call this twice per sync: first with cameras null once the system is done,
     * then with the camera list. Only the second call clears syncInProgress.
     */
    override fun onUpdate(system: SystemInfo, cameras: List<Camera>?) {
        AxisLog.d("System sync has been completed")
        systemModel.updateSystem(system)
        systemData.value = SystemData(system, cameras)
        if (cameras != null) {
            AxisLog.d("Camera sync has been completed")
            syncInProgress.postValue(false)
        } else {
            AxisLog.d("Camera sync is still ongoing")
        }
    }

    /**
     * Maps a failure type to a UI event. For example, GENERAL_CONNECTION_LOST on a system without
     * remote access shows a Retry/Skip dialog, and Retry cancels running tasks and syncs again.
     * CANCELLED shows nothing but still clears syncInProgress.
     */
    override fun onSyncFailed(system: SystemInfo?, error: ErrorData) {
        // When no system is entered and the failure carries no system, both sides are null and the
        // failure is still handled.
        if (system != systemData.value?.system) {
            AxisLog.d("System sync failed for a no longer current system, not showing dialog. ${error.type.name}")
            return
        }

        AxisLog.d("System sync failed ${error.type.name}")
        when (error.type) {
            ErrorType.NOT_AUTHENTICATED -> showErrorDialog.postValue(ErrorEntity(R.string.dialog_failed_to_authenticate_title,
                R.string.error_unauthorized,
                null, null,
                null, null, 0, 0, ErrorAction.THROW_OUT))
            // A mismatch without a system shows no dialog, but syncInProgress is still cleared
            // below.
            ErrorType.CERTIFICATE_MISMATCH -> {
                if (system != null) {
                    AnalyticsSystemCertificate.logCertMismatchDialogShown()
                    showDialog.postValue(certificateChangedDialog(system, error))
                }
            }
            ErrorType.NO_DATA_LEFT -> {
                val certErrorTitle = R.string.remote_access_no_data_left_title
                val certErrorMessage = R.string.remote_access_no_data_left_message

                showErrorDialog.postValue(ErrorEntity(certErrorTitle, certErrorMessage))
            }
            ErrorType.CANCELLED -> {
            }
            else -> {
                // only show error dialog in case of GENERAL_CONNECTION_LOST if it is a normal system
                if (error.type == ErrorType.GENERAL_CONNECTION_LOST && system != null && !system.hasRemoteAccess()) {
                    showErrorDialog.postValue(ErrorEntity(R.string.sync_error_general_title, error.getUiMessageId(), null,
                        { _, _ ->
                            cancelOngoingSystemTasks()
                            systemModel.sync()
                        }, { _, _ -> }, null, R.string.button_retry,
                        R.string.button_skip, ErrorAction.USER_OPTION))
                } else {
                    // Other error types, and connection loss on a remote-access system, show a
                    // dialog only when there is no system or the stored current system is -1. In
                    // every one of these cases the method returns early, so syncInProgress is not
                    // reset here.
                    if (system == null || SharedPrefsHelper.getInstance().currentSystem == -1L) {
                        showErrorDialog.postValue(ErrorEntity(R.string.sync_error_general_title,
                            R.string.error_system_not_found, null, null,
                            null, null, 0, 0, ErrorAction.THROW_OUT))
                    }
                    return
                }
            }
        }
        syncInProgress.postValue(false)
    }

    /**
     * Handles status codes from the remote system sync; any code not listed is only logged. An
     * authentication failure also removes the account's data through DataCleaner, and the dialog's
     * THROW_OUT action follows.
     */
    override fun onRequestComplete(statusCode: Int) {
        AxisLog.d("Remote request performed with $statusCode")
        when (statusCode) {
            GET_ALL_SYSTEMS_COMPLETED -> AnalyticsSystemsView.logRefreshSuccess()
            GET_ALL_SYSTEMS_UNKNOWN_ERROR -> {
                AnalyticsSystemsView.logRefreshError(ErrorData(ErrorType.UNKNOWN))
                showErrorDialog.postValue(ErrorEntity(R.string.remote_access_sync_error_title,
                    R.string.remote_access_error_default, null, null,
                    null, null, 0, 0, ErrorAction.DO_NOTHING))
            }
            GET_ALL_SYSTEMS_AUTHENTICATION_FAILED -> {
                AnalyticsSystemsView.logRefreshError(ErrorData(ErrorType.NOT_AUTHENTICATED))
                showErrorDialog.postValue(ErrorEntity(R.string.remote_access_sync_error_title,
                    R.string.remote_access_error_wrong_credentials, null, null,
                    null, null, 0, 0, ErrorAction.THROW_OUT))
                DataCleaner.cleanUpMyAxisAccountData()
                AnalyticsMyAxis.logInvalidCredentials()
            }
        }
    }

    fun navViewVisible(visible: Boolean) {
        navViewVisible.postValue(visible)
    }

    fun requestAttachKeyboardListener(attach: Boolean) {
        attachKeyboardListener.postValue(attach)
    }

    /**
     * Starts sync in background getting MyAxis systems if user is signed in.
     */
    fun startRemoteSystemSync() {
        // Does nothing when the user is signed out; the result arrives later in onRequestComplete.
        if (AccountPrefsHelper.getInstance().isSignedInToMyAxis) {
            AxisLog.d("Start remote system sync")
            // The development server is chosen only in debug builds that also have the debug
            // preference set.
            var development =
                FeatureVisibilityHelper.isDebugBuild() && DebugPrefsHelper.isDevelopmentServerUsed()
            BackgroundRequestExecutor.executeRequest(
                RemoteSystemSyncModel(
                    AuthorizationHeader(), development
                ), this
            )
        }
    }

    /**
     * Any running task is cancelled first, so only one login runs. syncInProgress stays true until
     * onUpdate delivers cameras or onSyncFailed clears it.
     */
    fun requestSystemLogin(systemLoginEntity: SystemLoginEntity) {
        systemModel.cancelOngoingTask()
        systemModel.login(
            systemLoginEntity.system, systemLoginEntity.username, systemLoginEntity.password
        )
        syncInProgress.postValue(true)
    }

    /**
     * Posts false to closeSideView, whereas switchSystem posts true when a different system was
     * picked.
     */
    fun closeSideNavigation(resumeStream: Boolean) {
        closeSideView.postValue(false)
        streamsActive.postValue(resumeStream)
    }

    /**
     * Ignored in debug builds while the UI test monkey drives the app, so random taps cannot sign
     * the user out.
     */
    fun signOutClicked() {
        if (FeatureVisibilityHelper.isDebugBuild() && ActivityManager.isUserAMonkey()) {
            return
        }
        signOutClick.postValue(Unit)
    }

    /**
     * Publishes the system with null cameras first, so observers see the new selection at once. It
     * then loads cameras on the IO dispatcher, publishes them, and logs in with stored
     * credentials. requestSystemLogin runs off the main thread, which works because it only uses
     * postValue.
     */
    fun enterSystemDirectly(system: SystemInfo) {
        systemModel.cancelOngoingTask()
        AxisLog.d("We have credential for system: " + system.name + ", try enter directly")

        systemData.value = SystemData(system, null)
        enterSystemJob?.cancel()
        enterSystemJob = viewModelScope.launch {
            val cameras = withContext(Dispatchers.IO) { CameraDatabaseWrapper.getAllForSystem(system.databaseId) }
            systemData.value = SystemData(system, cameras)
            val username: String = system.username
            val password: String = system.password
            // If either credential is empty, no login happens: the system stays shown with its
            // stored cameras, and syncInProgress is never set.
            if (username.isNotEmpty() && password.isNotEmpty()) {
                withContext(Dispatchers.IO) { requestSystemLogin(SystemLoginEntity(system, username, password)) }
            } else {
                AxisLog.e("Missing username or password, failed to login!")
            }
        }
    }

    fun cancelOngoingSystemTasks() {
        systemModel.cancelOngoingTask()
    }

    fun navigateTo(navigationEntity: NavigationEntity) {
        navigation.postValue(navigationEntity)
    }

    /**
     * Example: with current system 5, selecting 7 resets the camera position to 0, enters 7 and
     * posts true to closeSideView. Selecting 5 again only closes the side navigation and resumes
     * streams.
     */
    fun switchSystem(selectedSystem: SystemInfo) {
        if (SharedPrefsHelper.getInstance().currentSystem != selectedSystem.databaseId) {
            positionInCameras.value = 0
            enterSystemDirectly(selectedSystem)
            closeSideView.postValue(true)
        } else {
            closeSideNavigation(true)
        }
    }

    /**
     * Null only hides the toolbar; the previous content and status bar flag stay as they were.
     */
    fun setToolbarContent(content: ToolbarContent?) {
        if (content == null) {
            toolbarVisibility.set(false)
        } else {
            toolbarContent.set(content)
            toolbarVisibility.set(true)
            statusbarLandscapeVisibility.value = content.hideStatusbarInLandscape
        }
    }

    fun showErrorDialog(errorEntity: ErrorEntity) {
        showErrorDialog.postValue(errorEntity)
    }

    /**
     * Sends an error from elsewhere through the same mapping as sync failures, including the check
     * for the current system.
     */
    fun showErrorDialog(system: SystemInfo?, error: ErrorData) {
        onSyncFailed(system, error)
    }

    fun requestCertificateUpdate(system: SystemInfo) {
        certificateUpdate.value = system
    }

    fun showDataUsageInformation(isActive: Boolean) {
        dataUsageClicked.postValue(isActive)
    }

    override fun onDataChannelConnected(
        connectionType: DataChannel.ConnectionType, remoteAddress: Uri?
    ) {
        // Only a TURN connection counts as consuming data, and any other connection type posts
        // false. A disconnect leaves the last value unchanged.
        consumingData.postValue(connectionType === DataChannel.ConnectionType.TURN)
    }

    override fun onDataChannelDisconnected(remoteAddress: Uri?) {
        // No need to do anything here
    }

    /**
     * Returns without effect when the system is null. Otherwise it reads the first value of the
     * stored system's flow, rebuilds it with the accepted fingerprint, and syncs. If the database
     * has no such row, it only logs and no sync starts.
     */
    private fun updateCertificateAndSyncSystem(
        safeSystem: SystemInfo?, systemCertificate: SystemCertificate
    ) {
        AxisLog.i("User accepted a new certificate from server.")
        viewModelScope.launch {
            if (safeSystem == null) return@launch
            // Post a live data to update the certificate of this system
            certificateUpdate.value = safeSystem

            val storedSystemEntity =
                withContext(Dispatchers.IO) { systemDao.getSystemWithDatabaseId(safeSystem.databaseId)?.first() }
            if (storedSystemEntity != null) {
                val newUpdatedSystem = SystemInfo.Builder().fromRoomEntity(storedSystemEntity)
                    .fingerprint(systemCertificate.fingerprint).build()
                // Perform the sync (To fetch)
                systemModel.updateSystem(newUpdatedSystem)
                systemModel.sync()
            } else {
                AxisLog.e("Unable to find system with DB ID " + safeSystem.databaseId + " in database")
            }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside or pressing back, so the user must
     * connect, cancel or see more. Connect and see more read the error payload as a
     * SystemCertificate.
     */
    private fun certificateChangedDialog(
        safeSystem: SystemInfo, error: ErrorData
    ): DialogData {
        return dialogData {
            titleRes = R.string.dialog_certificate_changed_title
            messageRes = R.string.dialog_certificate_changed_message
            messageArgs = listOf(safeSystem.name, safeSystem.address)
            cancelOnTouchOutside = false
            cancelOnBack = false
            withButtons {
                positive {
                    labelRes = R.string.dialog_certificate_connect_button
                    action = {
                        AnalyticsSystemCertificate.logCertMismatchDialogConnectFirst()
                        updateCertificateAndSyncSystem(
                            safeSystem,
                            error.payload as SystemCertificate
                        )
                    }
                }
                negative {
                    labelRes = R.string.button_cancel
                    action = {
                        AnalyticsSystemCertificate.logCertMismatchDialogCancelFirst()
                        throwOutOfSystem()
                    }
                }
                neutral {
                    labelRes = R.string.dialog_certificate_see_more_button
                    action = {
                        AnalyticsSystemCertificate.logCertMismatchDialogMore()
                        showDialog.postValue(
                            certificateChangedExtraDialog(
                                safeSystem,
                                error.payload as SystemCertificate
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Second step of the mismatch dialog. The copy button converts the fingerprint to a
     * certificate id for the clipboard and keeps the dialog open, so the user can still connect or
     * cancel; the certificate is attached as the dialog payload.
     */
    private fun certificateChangedExtraDialog(
        safeSystem: SystemInfo, systemCertificate: SystemCertificate
    ): DialogData {
        return dialogData {
            titleRes = R.string.dialog_certificate_changed_title
            cancelOnTouchOutside = false
            cancelOnBack = false
            withButtons {
                positive {
                    labelRes = R.string.dialog_certificate_connect_button
                    action = {
                        AnalyticsSystemCertificate.logCertMismatchDialogConnectSecond()
                        updateCertificateAndSyncSystem(safeSystem, systemCertificate)
                    }
                }
                negative {
                    labelRes = R.string.button_cancel
                    action = {
                        AnalyticsSystemCertificate.logCertMismatchDialogCancelSecond()
                        throwOutOfSystem()
                    }
                }
                neutral {
                    labelRes = R.string.dialog_certificate_id_copy_button
                    action = {
                        AnalyticsSystemCertificate.logCertMismatchDialogCopy()
                        ClipboardHelper.copyCertIdIntoClipboard(
                            CertificateValidator.convertToCertificateId(systemCertificate.fingerprint),
                            getApplication<Application>()
                        )
                    }
                    dismissOnClick = false
                }
            }
            withPayload<SystemCertificate> { data = systemCertificate }
        }
    }

    /**
     * Setting the current system to -1 is the same value onSyncFailed treats as having no current
     * system. The activity's system certificate is cleared before navigating to the manage-systems
     * destination.
     */
    private fun throwOutOfSystem() {
        AxisLog.i("User did not accept the new certificate.")
        SharedPrefsHelper.getInstance().currentSystem = -1L
        BaseActivity.setSystemCertificate(null)
        navigation.postValue(
            NavigationEntity(
                R.navigation.mobile_navigation, null, R.id.navigation_manage_systems
            )
        )
    }

    /**
     * Index into the camera list, reset to 0 by switchSystem when a different system is entered.
     */
    val positionInCameras = MutableLiveData(0)

    /**
     * Status codes matched in onRequestComplete; only the success code is visible to tests.
     */
    companion object {
        @VisibleForTesting
        const val GET_ALL_SYSTEMS_COMPLETED: Int = 1
        private const val GET_ALL_SYSTEMS_UNKNOWN_ERROR: Int = 2
        private const val GET_ALL_SYSTEMS_AUTHENTICATION_FAILED: Int = 3
    }
}
