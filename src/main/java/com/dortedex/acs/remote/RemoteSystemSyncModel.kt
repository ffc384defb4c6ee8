/*
 * Fetches a blob describing remote systems from the ACC WS host, installs the client certificate
 * it may carry, and then brings the locally stored remote systems in line with the fetched list.
 * execute resolves the service resources, requests and parses the blob, and turns each caught
 * failure into one of the companion status codes. On success it starts the database work in a
 * background coroutine that it does not wait for, so REQUEST_STATUS_OK is returned before any row
 * is written. Inside that coroutine updateOrInsert runs before removeRemoteSystemsNotIn, and each
 * reads its own fresh snapshot through getAllRemote().first().
 */
package com.dortedex.acs.remote

import android.util.Base64

import com.dortedex.acs.database.DataCleaner
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.CertificateManager
import com.dortedex.lib.remoteaccess.RemoteAccessManager
import com.dortedex.lib.remoteaccess.accws.AccWsBadRequestException
import com.dortedex.lib.remoteaccess.accws.AccWsException
import com.dortedex.lib.remoteaccess.accws.AccWsNoContactException
import com.dortedex.lib.remoteaccess.accws.AccWsServerResponseException
import com.dortedex.lib.remoteaccess.accws.AccWsUnauthorizedException
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper

import java.net.MalformedURLException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoteSystemSyncModel(
    private val oAuthHeaderHelper: OauthHeaderHelper,
    private val isDevelopmentServerUsed: Boolean,
    private val systemDao: SystemInfoDao = AcsRoomDatabase.getInstance().systemInfoDao()
): BaseRequestModel {

    override fun execute(): Int {
        AxisLog.d("Starting to get blob.")


        // A null resource lookup ends the request with the default failure before any network call
        // is made.
        val accWsResources = GetUrlResourcesModel(isDevelopmentServerUsed).getAccWsResources() ?: return REQUEST_STATUS_FAILED_DEFAULT
        AxisLog.d("Got acc ws resources: $accWsResources")

        val systems: List<RemoteSystemInfo>

        try {
            val blobRequestHandler = BlobRequestHandler(oAuthHeaderHelper)
            val blob = blobRequestHandler.getBlob(accWsResources.accWsHost)
            BlobParser.parseResponse(blob).run {
                systems = remoteSystems
                AxisLog.d("Parsed ${systems.size} remote systems successfully.")
                // When the blob carries a client certificate, it is base64-decoded and opened as a
                // PKCS12 bundle with PKCS12_PASSWORD, and the fingerprints are installed with it;
                // without a certificate only the parsed systems are kept.
                clientCertificate?.let { clientCertificate ->
                    PKCS12Helper(Base64.decode(clientCertificate,Base64.DEFAULT), PKCS12_PASSWORD).let {
                        RemoteAccessManager.initCertificateAndSHAHelper(it, remoteSystemFingerprints)
                    }
                }
            }



        } catch (e: AccWsUnauthorizedException) {
            AxisLog.e("Failed with ACC WS request, Unauthorized, the token need to be updated. Sign out and in again from MyAxis.")
            // Unauthorized is the only failure with its own status code; every other caught
            // failure returns REQUEST_STATUS_FAILED_DEFAULT, and exceptions of any other type
            // propagate to the caller.
            return REQUEST_STATUS_FAILED_UNAUTHORIZED
        } catch (e: MalformedURLException)  {
            AxisLog.d("Failed with ACC WS request or response", e)
            return REQUEST_STATUS_FAILED_DEFAULT
        } catch (e: AccWsServerResponseException)  {
            AxisLog.d("Failed with ACC WS request or response", e)
            return REQUEST_STATUS_FAILED_DEFAULT
        } catch (e: AccWsBadRequestException)  {
            AxisLog.d("Failed with ACC WS request or response", e)
            return REQUEST_STATUS_FAILED_DEFAULT
        } catch (e: AccWsNoContactException)  {
            AxisLog.d("Failed with ACC WS request or response", e)
            return REQUEST_STATUS_FAILED_DEFAULT
        } catch (e: AccWsException)  {
            AxisLog.d("Failed to initiate remote access certificate.", e)
            return REQUEST_STATUS_FAILED_DEFAULT
        }

        // Because the launched job is not awaited, a later database failure cannot change the
        // status returned below.
        CoroutineScope(Dispatchers.IO).launch {
            updateOrInsert(systems)
            removeRemoteSystemsNotIn(systems)
        }

        return REQUEST_STATUS_OK
    }

    private suspend fun updateOrInsert(syncedSystems: List<RemoteSystemInfo>) = withContext(Dispatchers.IO) {
        val oldSystems = systemDao.getAllRemote().first()
        for(system in syncedSystems) {
            // A stored row matches only when both the remote access server id and the server id
            // are equal; a row that shares the remote id but has a different server id gets a
            // separate new row inserted.
            val existing = oldSystems.firstOrNull { it.remoteSystemId == system.remoteAccessServerId && it.systemId == system.serverId }
            if (existing == null)  {
                systemDao.insert(system.toSystemInfoEntity())
            } else {
                // The copy keeps the stored row's other fields, such as databaseId, and only name
                // and fingerprint change before it is written back through insert.
                existing.copy(name = system.name, fingerprint = system.fingerprint).also {
                    systemDao.insert(it)
                }
            }
        }
    }

    private suspend fun removeRemoteSystemsNotIn(usedSystems: List<RemoteSystemInfo>) = withContext(Dispatchers.IO) {
        // Stored rows are compared by remote id alone; for example, with fetched ids [A, B] and
        // stored rows A and C, only row C is removed.
        val connectedRemoteSystemIds = usedSystems.map { it.remoteAccessServerId }
        val systemsToRemove = systemDao.getAllRemote().first().filter {
            !connectedRemoteSystemIds.contains(it.remoteSystemId)
        }
        // With nothing stale, both the DAO delete and the DataCleaner call are skipped.
        if (systemsToRemove.isEmpty()) return@withContext

        // Rows are deleted by remote id, and their dependent data is then cleaned up by database
        // id.
        systemDao.deleteRemote(systemsToRemove.mapNotNull { it.remoteSystemId })
        DataCleaner.cleanUpDataForSystems(systemsToRemove.map { it.databaseId })
    }


    companion object {
        /**
         * These are the codes execute returns, one for success and two for failure.
         */
        const val REQUEST_STATUS_OK = 1
        const val REQUEST_STATUS_FAILED_DEFAULT = 2
        const val REQUEST_STATUS_FAILED_UNAUTHORIZED = 3

        // The bundle is kept as it is (CertificateManager) and opened again with the blob password.
        private const val PKCS12_PASSWORD = CertificateManager.BLOB_PASSWORD
    }
}
