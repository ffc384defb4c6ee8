/*
 * Logs a user in to a system by probing the configured port and a set of default ports in
 * parallel, then fetching and storing cameras from the first port that answers. sync launches
 * login on Dispatchers.IO. login builds one repository per port and collects verification results
 * as they arrive; the first success cancels the port repositories and fetches cameras. Server-side
 * errors, fetch failures and the case where every port fails go to RemoteAccessErrorModel, which
 * reports back through onErrorRetrieved to the listeners. cleanup cancels outstanding work and
 * unregisters from the error model.
 */
package com.dortedex.acs.login

import com.dortedex.acs.BaseActivity
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsErrorDataException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.repositories.CameraAcsApiRepository
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsSystemLogin
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.ErrorData.ErrorType.CANCELLED
import com.dortedex.acs.data.ErrorData.ErrorType.CERTIFICATE_MISMATCH
import com.dortedex.acs.data.ErrorData.ErrorType.GENERAL_CONNECTION_LOST
import com.dortedex.acs.data.ErrorData.ErrorType.NOT_AUTHENTICATED
import com.dortedex.acs.data.ErrorData.ErrorType.UNKNOWN
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.isFromServer
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import com.dortedex.model.valueobject.IOResult
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Results reach callers only through SystemLoginModelListener callbacks, never as return values,
 * because sync returns as soon as login is launched.
 */
class SystemServerModel(
    private val certificateListener: CertificateListener<BaseActivity>?,
    private val remoteAccessErrorModel: RemoteAccessErrorModel
) : RemoteAccessErrorModel.RemoteAccessErrorListener, CoroutineScope {

    /**
     * Copy-on-write, so a notification loop iterates a snapshot: a listener removed during a
     * callback still receives the current call.
     */
    private val listeners = CopyOnWriteArrayList<SystemLoginModelListener>()
    /**
     * Assigned only by sync and otherwise only read by cleanup, which checks isInitialized because
     * cleanup may run before any sync.
     */
    private lateinit var taskCancellation: TaskCancellation
    /**
     * Replaced on every successful verification, so cleanup cancels only the most recent camera
     * repository.
     */
    private lateinit var cameraAcsApiRepository: CameraAcsApiRepository
    /**
     * Entries are added for every port repository created and never removed, so cleanup cancels
     * every repository made since construction.
     */
    private val systemAcsApiRepositories = CopyOnWriteArraySet<SystemAcsApiRepository>()

    init {
        // Registration here pairs with removeListener in cleanup; decisions made through
        // decideError come back via onErrorRetrieved.
        remoteAccessErrorModel.addListener(this)
    }

    /**
     * The getter builds a new SupervisorJob on each access, so every launch gets its own parent
     * and there is no shared Job that could cancel them together; cleanup stops work through the
     * repositories instead.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    /**
     * Reached only after decideError, so every failure path in login funnels through here before
     * listeners hear of it.
     */
    override fun onErrorRetrieved(system: SystemInfo, errorData: ErrorData) {
        AnalyticsSystemLogin.logLoginError(errorData)
        notifyFailed(system, errorData)
    }

    override fun onGetSubscriptionStarted() {
        // Not in use.
    }

    override fun onGetSubscriptionCancelled() {
        // Not in use.
    }

    /**
     * Work is cancelled before listeners are cleared, and the model is removed from the error
     * model, so late results or error decisions find no one to notify.
     */
    fun cleanup() {
        if (this::taskCancellation.isInitialized) {
            taskCancellation.cancel()
        }
        if (this::cameraAcsApiRepository.isInitialized) {
            cameraAcsApiRepository.cancel()
        }
        systemAcsApiRepositories.forEach {
            it.cancel()
        }
        remoteAccessErrorModel.cancelOngoingRequests()
        remoteAccessErrorModel.removeListener(this)
        listeners.clear()
    }

    /**
     * Overwrites any earlier taskCancellation, so cleanup cancels only the handle from the latest
     * call.
     */
    fun sync(system: SystemInfo, username: String, password: String, taskCancellation: TaskCancellation) {
        this.taskCancellation = taskCancellation
        launch {
            login(system, username, password)
        }
    }

    fun addListener(listener: SystemLoginModelListener) = listeners.add(listener)

    fun removeListener(listener: SystemLoginModelListener) = listeners.remove(listener)

    private suspend fun login(system: SystemInfo, username: String, password: String) {
        AxisLog.d("Starting system login for $system")
        // repoCount is the map size, so it counts distinct SystemInfo keys, not raw port entries.
        val systemsWithRepos = associateSystemsWithApiRepos(system, username, password)
        val repoCount = systemsWithRepos.size
        var gotResponseOnPort = false
        val portFailReasons = mutableMapOf<SystemInfo, AcsErrorDataException>()
        // collect runs its body sequentially in this coroutine, so gotResponseOnPort and
        // portFailReasons are never touched concurrently.
        verifySystemAsync(systemsWithRepos).collect { svResult ->
            when (svResult) {
                is IOResult.Success -> {
                    if (gotResponseOnPort) {
                        return@collect // ignore remaining responses
                    }
                    // We got a server response on either the configured or one of the default ports,
                    // and can finish down the sequence
                    gotResponseOnPort = true // mark to ignore remaining responses

                    // Try to release all tasks on other ports (they may not have finished yet)
                    systemAcsApiRepositories.forEach {
                        // This includes the repository that just succeeded; cameras are fetched
                        // through a new CameraAcsApiRepository over its data source.
                        it.cancel()
                    }

                    // Fetch all cameras using the repository of the successfully verified system
                    val (verifiedSystem, acsApiDataSource) = svResult.value
                    AxisLog.d("Successfully verified system: $verifiedSystem")
                    try {
                        val successResult = fetchCameras(verifiedSystem, acsApiDataSource)
                        notifySuccess(successResult)
                    } catch (e: AcsErrorDataException) {
                        remoteAccessErrorModel.decideError(verifiedSystem, e.errorData)
                    } catch (e: Exception) {
                        AxisLog.e("Unexpected error when fetching cameras for $system", e)
                        DataAnalyticsManager.getInstance().logNonFatalError(e)
                        remoteAccessErrorModel.decideError(system, ErrorData(UNKNOWN))
                    }
                }
                is IOResult.Error -> {
                    if (gotResponseOnPort) {
                        return@collect // ignore remaining error responses
                    }
                    val (verifyingSystem, acsException) = svResult.value
                    // Other ports are not cancelled here; their later results are simply dropped
                    // by the guards above.
                    if (acsException.errorData.type.isFromServer()) {
                        // We got a server response, for ex, bad credentials from at least one port
                        // and can tell the user
                        gotResponseOnPort = true
                        AxisLog.e("Failed to verify '${verifyingSystem.name}' on port ["
                                + verifyingSystem.port + "]: " + acsException.errorData.type)
                        remoteAccessErrorModel.decideError(verifyingSystem, acsException.errorData)
                    } else {
                        // Collect all failed ports for a holistic look at what went wrong,
                        // storing each failure for the error decision.
                        portFailReasons[verifyingSystem] = acsException
                        // Example with three ports: two connection failures take the else branch
                        // ("2 port(s) failed"), and the third makes size equal repoCount. A
                        // success in between sets the flag, so no failure decision is made.
                        when (portFailReasons.size) {
                            repoCount -> {
                                // The last failed port
                                AxisLog.e("Failed to verify '" + verifyingSystem.name + "' on all ports:" +
                                        " ${portFailReasons.map { "port [" + it.key.port + "] " + it.value.errorData.type + " " + it.value.message }}")
                                // Next, take an uninformed decision and notify user.
                                // But first, get the exception details to pass on to the decision model
                                val acsExceptionToUse = portFailReasons.values.firstOrNull() ?: acsException
                                remoteAccessErrorModel.decideError(system, acsExceptionToUse.errorData)
                            }
                            else -> {
                                AxisLog.w("${portFailReasons.size} port(s) failed on '" + verifyingSystem.name + "' so far: " +
                                        "${portFailReasons.keys.joinToString { "[" + it.port + "]" }}, total to test: $repoCount")
                                // At least one port has failed, but there are more ports to try
                                // out on the same system, so just continue...
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each port's result is sent when its own verification finishes, so results arrive in
     * completion order, not map order. The flow completes once every child launch has ended.
     */
    private suspend fun verifySystemAsync(
        systemsWithRepos: MutableMap<SystemInfo, SystemAcsApiRepository>
    ): Flow<IOResult<Pair<SystemInfo, AcsErrorDataException>, Pair<SystemInfo, AcsApiDataSource>>> = channelFlow {
        for ((systemToVerify, repository) in systemsWithRepos) {
            launch { // each system is verified in its own coroutine
                // Catching here keeps one failing port from cancelling the sibling verifications
                // and the whole flow.
                try {
                    val verifiedSystem = repository.verifySystem(systemToVerify)
                    send(IOResult.Success(verifiedSystem to repository.acsApiDataSource))
                } catch (e: Exception) {
                    AxisLog.w("System verification failed for $systemToVerify", e)
                    send(IOResult.Error(systemToVerify to handleError(e)))
                }
            }
        }
    }

    /**
     * Any failure is rethrown as an AcsErrorDataException, so login's caller sees one exception
     * type from this step.
     */
    private suspend fun fetchCameras(verifiedSystem: SystemInfo, acsApiDataSource: AcsApiDataSource): SystemLoginResult {
        cameraAcsApiRepository = CameraAcsApiRepository(acsApiDataSource, this)
        try {
            AxisLog.d("Fetching cameras for $verifiedSystem")
            val cameras = cameraAcsApiRepository.fetchCameras(verifiedSystem)
            // Returns once the write is launched, not when it finishes, and the write runs in its
            // own scope that cleanup does not cancel.
            saveCamerasToDatabase(verifiedSystem, cameras)
            // Read after the fetch so analytics receives both the new system's id and the one
            // previously marked current.
            val oldSystemDatabaseId = SharedPrefsHelper.getInstance().currentSystem
            AxisLog.d("System login was successfully completed for $verifiedSystem")
            AnalyticsSystemLogin.logLoginSuccess(verifiedSystem.databaseId, oldSystemDatabaseId)
            return SystemLoginResult(verifiedSystem, cameras)
        } catch (e: Exception) {
            AxisLog.e("Fetching cameras failed for $verifiedSystem", e)
            throw handleError(e)
        }
    }

    private fun associateSystemsWithApiRepos(
        system: SystemInfo,
        username: String,
        password: String
    ): MutableMap<SystemInfo, SystemAcsApiRepository> {
        // The configured port is appended last. If it also appears among the defaults, both
        // entries map to the same system key: associate keeps the later repository, but both land
        // in systemAcsApiRepositories.
        val allPortsToTry = system.newerDefaultPorts() + system.port
        AxisLog.d("Ports to try for ${system.name}: $allPortsToTry")
        return allPortsToTry
            .map { port ->
                if (system.port == port) {
                    system // the port configured by user, ignore username/pass
                } else {
                    // Default-port copies take every other field from system through fromSystem,
                    // but use the supplied credentials and the new port.
                    SystemInfo.Builder().fromSystem(system)
                        .username(username)
                        .password(password)
                        .port(port)
                        .build()
                }
            }
            .associate { systemToUse ->
                systemToUse to
                        SystemAcsApiRepository(AcsApiDataSource(AcsApiServiceImpl.getService(systemToUse,
                            systemToUse.fingerprint, certificateListener)), this).also {
                            // keep each repo for cleanup later
                            systemAcsApiRepositories.add(it)
                        }
            }.toMutableMap()
    }

    /**
     * Maps any exception from verification or fetching to an AcsErrorDataException whose ErrorData
     * type drives the error decision.
     */
    private fun handleError(e: Exception): AcsErrorDataException = when (e) {
        is AcsCertificateException -> {
            // A certificate exception without a certificate cannot support a mismatch prompt, so
            // it becomes UNKNOWN.
            e.certificate?.let { cert ->
                AcsErrorDataException(
                    ErrorData(CERTIFICATE_MISMATCH, cert),
                    "Error while logging in on system."
                )
            } ?: run {
                AcsErrorDataException(
                    ErrorData(UNKNOWN),
                    "Error while logging in on system."
                )
            }
        }
        is AcsUnauthorizedException -> {
            AcsErrorDataException(
                ErrorData(NOT_AUTHENTICATED),
                "Error while logging in on system."
            )
        }
        is AcsNoContactException -> {
            AcsErrorDataException(
                ErrorData(GENERAL_CONNECTION_LOST),
                "Error while logging in on system."
            )
        }
        is InterruptedException, is CancellationException -> {
            AcsErrorDataException(
                ErrorData(CANCELLED),
                "Cancelled while logging in on system."
            )
        }
        is AcsErrorDataException -> {
            e // AcsErrorData must be passed as they are
        }
        else -> {
            AcsErrorDataException(
                ErrorData(UNKNOWN),
                "Error while logging in on system."
            )
        }
    }

    /**
     * The systemDatabaseId is set on the same Camera objects returned in SystemLoginResult, so
     * listeners receive the linked ids.
     */
    private fun saveCamerasToDatabase(system: SystemInfo, cameraList: List<Camera>) {
        cameraList.forEach { camera -> camera.systemDatabaseId = system.databaseId }
        CoroutineScope(Dispatchers.IO).launch {
            // Upsert runs before the delete, so the stored cameras end up matching the fetched
            // list; an empty list deletes all of the system's cameras.
            CameraDatabaseWrapper.updateOrInsert(cameraList)
            CameraDatabaseWrapper.deleteAllNotInList(system.databaseId, cameraList)
        }
    }

    /**
     * Called from the collecting coroutine on Dispatchers.IO, so listeners are invoked off the
     * main thread.
     */
    private fun notifySuccess(systemLoginResult: SystemLoginResult) = listeners.forEach {
        it.onServerSyncSuccess(systemLoginResult.system, systemLoginResult.cameraList)
    }

    /**
     * Invoked only from onErrorRetrieved, after the error model has decided on the error.
     */
    private fun notifyFailed(system: SystemInfo, errorData: ErrorData) = listeners.forEach {
        it.onServerSyncFailed(system, errorData)
    }
}
