package com.dortedex.acs.notifications.local

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.EventSubscriptionModel
import com.dortedex.acs.acsapi.repositories.EventsAcsApiRepository
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Checks that a local system can give local notifications before its switch is turned on: the
 * system is stored and logged in, the location permission that reading the Wi-Fi name needs is
 * granted when the system's connection type is its own Wi-Fi networks, and the server opens an event
 * session. While a system is checked its switch is disabled ([enableLiveData]).
 */
class LocalSystemVerificationModel(var listener: LocalSystemVerificationListener) {

    interface LocalSystemVerificationListener {
        fun showFailDialog(error: Pair<String, String>)
        fun showPermissionDialog() {}
    }

    private val mutableEnableLiveData = MutableLiveData<Pair<Long, Boolean>>()

    /** (system database id, whether its switch may be used). */
    val enableLiveData: LiveData<Pair<Long, Boolean>> get() = mutableEnableLiveData

    /**
     * Null when the system passed; else the system that failed (or an empty placeholder when it is
     * not stored), after the listener was told why.
     */
    suspend fun verifyLocalSystem(context: Context, systemDatabaseId: Long): SystemInfo? {
        mutableEnableLiveData.postValue(systemDatabaseId to false)
        try {
            val system = withContext(Dispatchers.IO) {
                AcsRoomDatabase.getInstance().systemInfoDao().getSystemWithDatabaseId(systemDatabaseId)?.first()?.toSystemInfo()
            }
            if (system == null || !system.hasCredentials()) {
                listener.showFailDialog(failure(context, R.string.local_notification_verification_not_logged_in))
                return system ?: SystemInfo.Builder().build()
            }
            if (SettingsPrefsHelper.getLocalNotificationConnectionType(systemDatabaseId) == LocalNotificationConnectionType.ONLY_ASSOCIATED_SSID &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                listener.showPermissionDialog()
                return system
            }
            if (!system.apiVersion.isGreaterThanOrEqual(EventSubscriptionModel.EVENT_SUBSCRIPTION_REQUIRE_API)) {
                listener.showFailDialog(failure(context, R.string.local_notification_verification_unsupported))
                return system
            }
            return try {
                withContext(Dispatchers.IO) {
                    coroutineScope {
                        EventsAcsApiRepository(
                            AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null)), this
                        ).getEventsSession()
                    }
                }
                null
            } catch (e: Exception) {
                AxisLog.w("Local notification verification failed for ${system.name}: $e")
                listener.showFailDialog(failure(context, R.string.local_notification_verification_no_contact))
                system
            }
        } finally {
            mutableEnableLiveData.postValue(systemDatabaseId to true)
        }
    }

    private fun failure(context: Context, messageId: Int) =
        context.getString(R.string.local_notification_verification_failed_title) to context.getString(messageId)
}
