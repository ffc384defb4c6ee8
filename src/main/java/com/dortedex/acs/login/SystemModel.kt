package com.dortedex.acs.login

import com.dortedex.acs.BaseActivity
import com.dortedex.acs.analytics.events.AnalyticsSystemLogin
import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.helpers.TimelineHelper
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class SystemModel(
    private val systemModelListener: SystemModelListener,
    systemDatabaseId: Long,
    certificateListener: CertificateListener<BaseActivity>?
) :
    CoroutineScope, SystemLoginModelListener {

    private var system: SystemInfo? = null
    private val systemDao by lazy { AcsRoomDatabase.getInstance().systemInfoDao() }
    private var ongoingJob: Job? = null
    private var ongoingTaskCancellation = TaskCancellation()
    private val systemServerModel = SystemServerModel(
        certificateListener, RemoteAccessErrorModel(
            AuthorizationHeader()
        )
    )
    /**
     * With a SupervisorJob, one failed child does not cancel the other children.
     */
    private val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    init {
        systemServerModel.addListener(this)

        // -1 means there is no stored system to load
        if (systemDatabaseId != -1L) {
            // Runs in this scope, so cleanup() also cancels this initial load.
            launch(Dispatchers.IO) {
                // first() takes one emission of the flow. If no row matches, system stays null and
                // sync() reports a failure.
                system = systemDao.getSystemWithDatabaseId(systemDatabaseId)?.first()?.toSystemInfo()
                // This update is posted to Main, like the database camera update.
                system?.let { withContext(Dispatchers.Main) { systemModelListener.onUpdate(it, null) } }

                // Passing true shows the cached cameras from the database before the server sync
                // finishes.
                sync(true)
            }
        }
    }

    /**
     * System has successfully synced with the server and all cameras for that system are provided
     *
     * @param system System that was synced
     * @param cameraList All cameras for the specified system (database id)
     */
    override fun onServerSyncSuccess(system: SystemInfo, cameraList: List<Camera>) {
        // The database cameras are shown only before the server's: a fetch still on its way to
        // Main would replace the server's list with the older one.
        ongoingJob?.cancel()
        // Copies the list so that sorting never changes the caller's list.
        val cameras = cameraList.toMutableList()
        if (cameras.size > 1) {
            cameras.sortBy { it.name }
        }

        systemModelListener.onUpdate(system, cameras)
        TimelineHelper.clearInvalidRecordingsIfNeeded(system)
        AnalyticsSystemLogin.logCameras(cameras, system)
        AxisLog.d("System verified and synced, total number of cameras: ${cameras.size}")
    }

    /**
     * System failed to sync with the server
     *
     * @param system System that was synced
     * @param errorData Error data to provide context as to why the sync failed
     */
    override fun onServerSyncFailed(system: SystemInfo, errorData: ErrorData) {
        systemModelListener.onSyncFailed(system, errorData)
    }

    /**
     * Attempts to sync the system with credentials stored in the system object
     */
    fun sync(initialFetchFromDatabase: Boolean = false) {
        system?.let { system ->
            if (initialFetchFromDatabase) {
                getCamerasFromDatabaseAndNotify(system)
            }

            AxisLog.d("Syncing system: ${system.name} with server")
            systemServerModel.sync(system, system.username, system.password, ongoingTaskCancellation)
        } ?: kotlin.run {
            AxisLog.d("Tried to sync with a system that can't be found")
            systemModelListener.onSyncFailed(
                system,
                ErrorData(ErrorData.ErrorType.INTERNAL_SERVER_ERROR)
            )
        }
    }

    fun cleanup() {
        systemServerModel.cleanup()
        // Cancels coroutines launched in this scope. After this, launch here starts nothing.
        job.cancel()
    }

    fun updateSystem(system: SystemInfo) {
        this.system = system
    }

    /**
     * Login into the system with given username and password.
     *
     * @param system System to log into
     * @param username User name
     * @param password Password
     */
    fun login(system: SystemInfo, username: String, password: String) {
        AxisLog.d("Login into system: ${system.name}")
        // Uses the given credentials instead of the ones stored in the system.
        systemServerModel.sync(system, username, password, ongoingTaskCancellation)
    }

    /**
     * Stops ongoing login/sync tasks.
     */
    fun cancelOngoingTask() {
        AxisLog.d("Canceling system login/sync tasks")
        ongoingTaskCancellation.cancel()
        // Only the database camera fetch is tracked here; the server sync stops through the token.
        ongoingJob?.cancel()

        // A new token is created so that later login or sync calls are not tied to the cancelled
        // one.
        ongoingTaskCancellation = TaskCancellation()
    }

    private fun getCamerasFromDatabaseAndNotify(system: SystemInfo) {
        ongoingJob = launch {
            AxisLog.d("Fetching cameras for system: ${system.name} from database")
            val cameras = CameraDatabaseWrapper.getAllForSystem(system.databaseId)

            withContext(Dispatchers.Main) {
                systemModelListener.onUpdate(system, cameras)
            }
        }
    }

    interface SystemModelListener {
        fun onUpdate(system: SystemInfo, cameraList: List<Camera>?)
        fun onSyncFailed(system: SystemInfo?, errorData: ErrorData)
    }
}
