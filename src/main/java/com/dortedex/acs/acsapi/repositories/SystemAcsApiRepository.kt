/*
 * Verifies a system before it is saved. verifySystem reads the API version through call and
 * rejects a major below 1. It then works out whether the address is port mapped and whether a
 * custom CA must be fetched, reads the system details and camera count, and stores a merged
 * SystemInfo in Room. The row ID from that insert keys the stored credentials and is copied into
 * the returned object. Failures pass through handleError, which logs each one and maps it to an
 * AcsErrorDataException with an ErrorType.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.error.AcsBadRequestException
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsErrorDataException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.analytics.events.AnalyticsSystemCertificate
import com.dortedex.acs.analytics.events.AnalyticsSystemLogin
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.certificate.CertificateValidator
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.certificate.SystemPemFileHandler
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import java.net.InetAddress
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper class for fetching initial data for the system.
 */
class SystemAcsApiRepository(
    val acsApiDataSource: AcsApiDataSource,
    externalScope: CoroutineScope,
    private val systemDao: SystemInfoDao = AcsRoomDatabase.getInstance().systemInfoDao()
) : AcsApiRepository(externalScope) {
    /**
     * Verifies the system. When it is confirmed that this is a valid system, a new SystemInfo is created and saved to
     * the database.
     *   [originalSystem] the original SystemInfo object to utilize when creating the new SystemInfo entry.
     */
    suspend fun verifySystem(originalSystem: SystemInfo): SystemInfo {

        AxisLog.d("Starting system verification for $originalSystem")
        try {
            // Get the API version and verify that it is supported.
            val apiVersionModel = call {
                acsApiDataSource.getApiVersion()
            }
            val apiVersion = Version(apiVersionModel.major, apiVersionModel.minor)
            // The version is built from major and minor only, so the check sees only those two
            // parts.
            if (!isApiVersionValid(apiVersion)) {
                AxisLog.e("System verification has failed for $originalSystem")
                // This is thrown inside the try, so it reaches handleError, which returns an
                // AcsErrorDataException unchanged and keeps UNSUPPORTED_API_VERSION.
                throw AcsErrorDataException(
                    ErrorData(ErrorData.ErrorType.UNSUPPORTED_API_VERSION),
                    "API version not supported"
                )
            }
            AxisLog.d("System API version ${apiVersion.asString} is valid! Continuing with system verification for $originalSystem.")
            // The version property is set only after the version has passed the check.
            AnalyticsSystemLogin.setApiVersionUserProperty(apiVersion)

            // Check if the address is port mapped, i.e. not remote access and not a site local address.
            val isPortMapped = withContext(Dispatchers.IO) {
                !originalSystem.hasRemoteAccess() &&
                        !InetAddress.getByName(originalSystem.address).isSiteLocalAddress
            }

            // The result is stored in newSystem for every system, including remote ones.
            val usesDefaultCert = acsApiDataSource.usingDefaultCertificate(originalSystem)
            var customCert: SystemCertificate? = null
            // A custom CA is fetched only for a direct connection that does not use the default
            // certificate. A null from fetchCustomCA does not stop verification; it just leaves
            // the fingerprint null.
            if (!originalSystem.hasRemoteAccess() && !usesDefaultCert) {
                if (apiVersion.isGreaterThanOrEqual(GET_CUSTOM_CA_REQUIRE_API_VERSION)) {
                    // Any exception other than AcsBadRequestException thrown by fetchCustomCA
                    // reaches the outer catch and aborts verification.
                    customCert = fetchCustomCA()
                    AnalyticsSystemCertificate.logCustomCAFetchStatus(customCert != null)
                } else {
                    AxisLog.i("The system has a custom cert but does not support fetching it")
                }
            }

            // Get the system info from the server.
            val system = call {
                acsApiDataSource.getSystem()
            }
            val nbrOfCameras = call {
                acsApiDataSource.getNumberOfCameras()
            }
            // Use the original system to ensure that we copy all of its custom data.
            val newSystem = SystemInfo.Builder().fromSystem(originalSystem)
                .name(system.name)
                .systemId(system.id)
                .nbrOfCameras(nbrOfCameras.numberOfCameras)
                .apiVersion(apiVersion)
                .serverDisplayVersion(system.serverDisplayVersion)
                .usesDefaultCert(usesDefaultCert)
                .customCAFingerprint(customCert?.fingerprint)
                .isPortMapped(isPortMapped)
                .timeZone(system.timeZone)
                .build()
            AnalyticsSystemLogin.setServerVersionUserProperty(newSystem.serverDisplayVersion)
            // Insert into the database to find out the ID.
            val systemDatabaseId: Long = withContext(Dispatchers.IO) {
                // The insert returns the new row ID. newSystem has no database ID until the copy
                // built below.
                systemDao.insert(newSystem.toSystemInfoEntity())
            }
            // Credentials are stored under the row ID, so this must run after the insert.
            AccountPrefsHelper.getInstance()
                .setUserInfo(systemDatabaseId, newSystem.username, newSystem.password)

            AxisLog.d("System verification was successfully completed for $originalSystem.")
            // A second builder pass is needed because the database ID only exists after the
            // insert.
            return SystemInfo.Builder().fromSystem(newSystem)
                .databaseId(systemDatabaseId)
                .build()
        } catch (e: Exception) {
            // Every exception is passed through handleError, which logs it and maps it to an
            // AcsErrorDataException; one that is mapped already keeps its error type.
            throw handleError(e, originalSystem)
        }
    }

    /**
     * Failures go through the same handleError mapping and are thrown as AcsErrorDataException.
     * Every shown path either returns a Version or throws.
     */
    suspend fun fetchSystemApiVersion(system: SystemInfo): Version? {
        return try {
            val model = call {
                acsApiDataSource.getApiVersion()
            }
            Version(model.major, model.minor)
        } catch (e: Exception) {
            throw handleError(e, system)
        }
    }

    @Throws(NoSuchAlgorithmException::class, CertificateEncodingException::class)
    private suspend fun fetchCustomCA(): SystemCertificate? {
        return try {
            val pemCertificate = call {
                acsApiDataSource.getCertificateAuthority()
            }.pemCertificate
            // A response without a PEM string gives null, and verification continues without a
            // custom CA.
            if (pemCertificate == null) {
                AxisLog.e("The fetched custom CA string is empty")
                return null
            }
            // A null result means the PEM text could not be parsed as a certificate.
            val cert = CertificateValidator.getCertFromPem(pemCertificate)
            if (cert == null) {
                AxisLog.e("The fetched custom CA string is not in the expected format for a cert")
                return null
            }
            AxisLog.d("Successfully fetched custom CA, saving it to disk")
            // The fingerprint becomes customCAFingerprint on the saved SystemInfo. The PEM is
            // written to disk before the certificate is returned.
            val fingerprint = CertificateValidator.getFingerprint(cert)
            val issuerDN = cert.issuerDN.toString()
            val customCert = SystemCertificate(fingerprint, pemCertificate, issuerDN)
            SystemPemFileHandler.saveCertPemToDisk(customCert)
            customCert
        } catch (e: AcsBadRequestException) {
            // Only bad requests are absorbed here, and they are classified by a substring of the
            // message. The first matching branch wins, and every branch returns null.
            when {
                e.message?.contains("ActionNotSupportedException") == true -> {
                    AxisLog.w("The server unexpectedly does not support fetching of the custom CA")
                }
                e.message?.contains("ApiException") == true -> {
                    AxisLog.w("Fetched custom CA but failed to find a trusted root CA")
                }
                else -> {
                    AxisLog.e("Fetching custom CA failed with unexpected error", e)
                }
            }
            null
        }
    }

    @Throws(AcsBadRequestException::class)
    suspend fun isAdmin(): Boolean {
        return try {
            // The server configuration is read only as a probe and the result is discarded. A
            // successful call means the user is treated as admin.
            call {
                acsApiDataSource.getServerConfiguration()
            }
            return true
        } catch (e: AcsBadRequestException) {
            // The condition is true when the message contains the text and also when the message
            // is null, so both give false. Any other bad request is rethrown to the caller.
            if (e.message?.contains("UnauthorizedException") != false) {
                false
            } else throw e
        } catch (e: AcsUnauthorizedException) {
            false
        }
    }

    /**
     * A null version is invalid. Only the major part is checked, so 0.9 is rejected while 1.0 and
     * 1.99 are accepted whatever the minor.
     */
    private fun isApiVersionValid(apiVersion: Version?): Boolean {
        var valid = true
        if (apiVersion != null) {
            if (apiVersion.major < 1) {
                valid = false
            }
            if (!valid) {
                AxisLog.d("Api version is not supported: ${apiVersion.asString}")
            }
        } else {
            valid = false
            AxisLog.d("Api version is missing!")
        }
        return valid
    }

    /**
     * The mapped exception is returned, not thrown, and the caller throws it. Each exception is
     * logged here once, and the else branch logs it a second time.
     */
    private fun handleError(exception: Exception, system: SystemInfo): Throwable {
        AxisLog.e("System verification has failed for $system", exception)
        return when (exception) {
            // Already mapped, e.g. the unsupported API version above.
            is AcsErrorDataException -> exception
            is AcsCertificateException -> {
                val cert = exception.certificate
                // With a certificate attached, the error becomes CERTIFICATE_MISMATCH and carries
                // the certificate in ErrorData. Without one, it falls back to UNKNOWN.
                if (cert != null) {
                    AcsErrorDataException(
                        ErrorData(ErrorData.ErrorType.CERTIFICATE_MISMATCH, cert),
                        "Error while verifying system."
                    )
                } else {
                    AcsErrorDataException(
                        ErrorData(ErrorData.ErrorType.UNKNOWN),
                        "Error while verifying system."
                    )
                }
            }
            is AcsUnauthorizedException -> AcsErrorDataException(
                ErrorData(ErrorData.ErrorType.NOT_AUTHENTICATED),
                "Error while verifying system."
            )
            is AcsNoContactException -> AcsErrorDataException(
                ErrorData(ErrorData.ErrorType.GENERAL_CONNECTION_LOST),
                "Error while verifying system."
            )
            is InterruptedException,
            is CancellationException -> AcsErrorDataException(
                ErrorData(ErrorData.ErrorType.CANCELLED),
                "Cancelled while verifying system."
            )
            else -> {
                AxisLog.e("Unknown system verification error for $system", exception)
                AcsErrorDataException(
                    ErrorData(ErrorData.ErrorType.UNKNOWN),
                    "Error while verifying system."
                )
            }
        }
    }

    companion object {
        val TIME_ZONE_REQUIRE_API_VERSION = Version(2, 12)
        /**
         * This is the minimum server API version for which verifySystem tries to fetch the custom
         * CA.
         */
        private val GET_CUSTOM_CA_REQUIRE_API_VERSION = Version(2, 29)
    }
}
