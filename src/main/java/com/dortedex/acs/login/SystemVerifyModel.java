/*
 * Verifies an unsigned system against its server and stores the result. One JsonClient feeds three
 * FutureTasks built in initTasks: the API version, the camera count and the system details. verify
 * runs the version task alone first and stops with UNSUPPORTED_API_VERSION unless the major number
 * is at least 1. It then runs the other two tasks on the same pool and waits for both. Their
 * results, the default-certificate flag and a public-address flag are merged into a new System,
 * which is written to the database and returned with its database id. handleError maps any failure
 * or cancellation to an AcsErrorDataException with a matching ErrorData type.
 */
package com.dortedex.acs.login;

import androidx.annotation.VisibleForTesting;

import com.dortedex.acs.acsapi.GetApiVersion;
import com.dortedex.acs.acsapi.GetNbrOfCameras;
import com.dortedex.acs.acsapi.GetSystem;
import com.dortedex.acs.acsapi.JsonClient;
import com.dortedex.acs.acsapi.error.AcsCertificateException;
import com.dortedex.acs.acsapi.error.AcsErrorDataException;
import com.dortedex.acs.acsapi.error.AcsNoContactException;
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException;
import com.dortedex.acs.acsapi.error.AcsWrongPortException;
import com.dortedex.acs.analytics.events.AnalyticsSystemLogin;
import com.dortedex.acs.application.AccountPrefsHelper;
import com.dortedex.acs.certificate.SystemCertificate;
import com.dortedex.acs.data.ErrorData;
import com.dortedex.acs.data.ParsedSystem;
import com.dortedex.acs.data.System;
import com.dortedex.acs.database.SystemDatabaseWriter;
import com.dortedex.acs.interfaces.CertificateListener;
import com.dortedex.acs.interfaces.SystemSyncListener;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.net.InetAddress;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Used to verify System.
 * Send three request to check API version, number of cameras and the System response.
 */
public class SystemVerifyModel {

    /**
     * Receives the signed system once all three requests succeed; the id it returns is stored with
     * the credentials and put into the returned copy.
     */
    private final SystemDatabaseWriter systemDatabaseWriter;
    private final CertificateListener certificateListener;

    /**
     * These three fields are recreated by initTasks on each verify call, so the cancel listener
     * and the waits always refer to the tasks of the current run.
     */
    private FutureTask<Version> getApiVersionTask;
    private FutureTask<Integer> getNbrOfCamerasTask;
    private FutureTask<ParsedSystem> getSystemTask;
    /**
     * Starts as the unsigned system's flag and may be overwritten by the certificate sync callback
     * while requests run; its value at build time is what the signed system records.
     */
    private boolean usesDefaultCert;

    /**
     * The {@link SystemVerifyModel} will write data to the database when verify has completed successfully.
     *
     * @param systemDatabaseWriter to write verified data into.
     */
    public SystemVerifyModel(SystemDatabaseWriter systemDatabaseWriter, CertificateListener certificateListener) {
        this.systemDatabaseWriter = systemDatabaseWriter;
        this.certificateListener = certificateListener;
    }

    /**
     * Verify a given unsigned {@link System} in blocking thread.
     * Confirms that system supports current api version.
     * Retrieves system info, number of cameras and the api version.
     * Updates or inserts the system into database if it is verified successfully.
     *
     * @param unsignedSystem   to verify.
     * @param taskCancellation to cancel task.
     * @return signed system.
     * @throws AcsErrorDataException on failure.
     */
    public System verify(final System unsignedSystem, TaskCancellation taskCancellation) throws AcsErrorDataException {
        // Set before the client is created, so a certificate sync during the requests can replace
        // it.
        usesDefaultCert = unsignedSystem.usesDefaultCert();
        return verify(unsignedSystem, taskCancellation,
                new JsonClient(certificateListener, unsignedSystem.getFingerprint(), new SystemSyncListener() {
                    @Override
                    public void onSystemCertSync(SystemCertificate systemCertificate) {
                        // Update the default certificate flag when the certificate got synced
                        usesDefaultCert = systemCertificate.checkIfDefaultCert();
                        AxisLog.d("System certificate synced with server");
                    }
                }));
    }

    /**
     * Does all work on the calling thread and blocks on each task; the client is a parameter so
     * tests can supply their own.
     */
    @VisibleForTesting
    System verify(System unsignedSystem, TaskCancellation taskCancellation, JsonClient jsonClient) throws AcsErrorDataException {
        AxisLog.d("Starting system verification");
        // The tasks must exist before the listener is registered, because the listener cancels
        // whatever tasks the fields hold.
        TaskCancellation.OnCancelListener cancelListener = initTasks(jsonClient, unsignedSystem);
        taskCancellation.addListener(cancelListener);
        // One thread per task; the version task completes before the other two are queued, so at
        // most two run at once.
        ExecutorService pool = Executors.newFixedThreadPool(3);
        Version apiVersion;
        try {
            apiVersion = getApiVersion(pool);
        } catch (AcsErrorDataException | RuntimeException e) {
            taskCancellation.removeListener(cancelListener);
            pool.shutdown();
            throw e;
        }
        AnalyticsSystemLogin.setApiVersionUserProperty(apiVersion);
        boolean isSystemPublicIp = false;
        if (!unsignedSystem.hasRemoteAccess()) {
            try {
                isSystemPublicIp = !InetAddress.getByName(unsignedSystem.getAddress()).isSiteLocalAddress();
            } catch (Exception e) {
                isSystemPublicIp = false;
            }
        }
        // Both tasks are queued together so they run in parallel; the gets below wait for the
        // system details first, then the camera count.
        pool.execute(getNbrOfCamerasTask);
        pool.execute(getSystemTask);
        try {
            ParsedSystem parsedSystem = getSystemTask.get();
            int nbrOfCameras = getNbrOfCamerasTask.get();
            System signedSystem = new System.Builder()
                    .fromSystem(unsignedSystem)
                    .name(parsedSystem.getServerName())
                    .systemId(parsedSystem.getServerId())
                    .nbrOfCameras(nbrOfCameras)
                    .version(apiVersion)
                    .serverDisplayVersion(parsedSystem.getServerDisplayVersion())
                    .usesDefaultCert(usesDefaultCert)
                    .isPortMapped(isSystemPublicIp)
                    .timeZone(parsedSystem.getTimeZone())
                    .build();
            long databaseId = systemDatabaseWriter.updateOrInsert(signedSystem);
            AccountPrefsHelper.getInstance().setUserInfo(databaseId, signedSystem.getUsername(), signedSystem.getPassword());
            AxisLog.d("System verification was successfully completed.");
            return new System.Builder().fromSystem(signedSystem).databaseId(databaseId).build();
        } catch (ExecutionException e) {
            // ExecutionException wraps what the task threw, so its cause is classified; e.g. an
            // AcsUnauthorizedException becomes NOT_AUTHENTICATED.
            throw handleError((Exception) e.getCause());
        } catch (InterruptedException | CancellationException e) {
            throw handleError(e);
        } finally {
            // Runs on success and failure alike, so the cancel listener does not outlive this call
            // and the pool's threads are released.
            taskCancellation.removeListener(cancelListener);
            pool.shutdown();
        }
    }

    /**
     * Rejects a null version and any major version below 1; e.g. 0.9 fails and 1.0 passes.
     */
    private boolean isVersionValid(Version version) {
        if (version == null) {
            AxisLog.d("Api version is missing!");
            return false;
        }
        if (version.getMajor() < 1) {
            AxisLog.d("Api version is not supported: " + version.getAsString());
            return false;
        }
        return true;
    }

    /**
     * Returns rather than throws, so callers write throw handleError(...); checks run in order and
     * anything unmatched becomes UNKNOWN.
     */
    private AcsErrorDataException handleError(Exception e) {
        AxisLog.e("System verification has failed! Error: " + e + " with message: " + e.getMessage());
        if (e instanceof AcsCertificateException) {
            return new AcsErrorDataException(new ErrorData(ErrorData.ErrorType.CERTIFICATE_MISMATCH), "Error while verifying system.");
        } else if (e instanceof AcsUnauthorizedException) {
            return new AcsErrorDataException(new ErrorData(ErrorData.ErrorType.NOT_AUTHENTICATED), "Error while verifying system.");
        } else if (e instanceof AcsWrongPortException) {
            return new AcsErrorDataException(new ErrorData(ErrorData.ErrorType.WRONG_PORT_COMMUNICATION), "Error while verifying system.");
        } else if (e instanceof AcsNoContactException) {
            return new AcsErrorDataException(new ErrorData(ErrorData.ErrorType.GENERAL_CONNECTION_LOST), "Error while verifying system.");
        } else if (e instanceof InterruptedException || e instanceof CancellationException) {
            return new AcsErrorDataException(new ErrorData(ErrorData.ErrorType.CANCELLED), "Cancelled while verifying system.");
        } else {
            return new AcsErrorDataException(new ErrorData(ErrorData.ErrorType.UNKNOWN), "Error while verifying system.");
        }
    }

    /**
     * Blocks until the version task is done; a request failure and an invalid version both surface
     * as AcsErrorDataException.
     */
    private Version getApiVersion(ExecutorService pool) throws AcsErrorDataException {
        pool.execute(getApiVersionTask);
        try {
            Version version = getApiVersionTask.get();
            if (!isVersionValid(version)) {
                AxisLog.e("System verification has failed!");
                throw new AcsErrorDataException(new ErrorData(ErrorData.ErrorType.UNSUPPORTED_API_VERSION), "Version not supported");
            }
            AxisLog.d("System version: " + version.getAsString() + " is valid! Continue with system verification.");
            return version;
        } catch (ExecutionException e) {
            throw handleError((Exception) e.getCause());
        } catch (InterruptedException | CancellationException e) {
            throw handleError(e);
        }
    }

    /**
     * All three tasks share one client and system. The listener cancels with interruption, which
     * makes a pending get throw CancellationException and so maps to CANCELLED.
     */
    private TaskCancellation.OnCancelListener initTasks(JsonClient jsonClient, System system) {
        GetApiVersion getApiVersion = new GetApiVersion(jsonClient, system);
        getApiVersionTask = new FutureTask<>(getApiVersion);

        GetNbrOfCameras getNbrOfCameras = new GetNbrOfCameras(jsonClient, system);
        getNbrOfCamerasTask = new FutureTask<>(getNbrOfCameras);

        GetSystem getSystem = new GetSystem(jsonClient, system);
        getSystemTask = new FutureTask<>(getSystem);

        return new TaskCancellation.OnCancelListener() {
            @Override
            public void onCancel() {
                if (getApiVersionTask != null)
                    getApiVersionTask.cancel(true);
                if (getNbrOfCamerasTask != null)
                    getNbrOfCamerasTask.cancel(true);
                if (getSystemTask != null)
                    getSystemTask.cancel(true);
            }
        };
    }
}
