/*
 * Clears the signed-in account's data on a background IO coroutine. It removes the stored access
 * token and username, deletes every remote system together with its cameras and stored user info,
 * and then clears the timeline database.
 */
package com.dortedex.acs.database

import android.content.ContentResolver
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.helpers.TimelineHelper
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MyAxisSignOutHelper {

    private val accountPrefsHelper: AccountPrefsHelper by lazy { AccountPrefsHelper.getInstance() }

    fun cleanUpMyAxisAccountData(contentResolver: ContentResolver) {
        CoroutineScope(Dispatchers.IO).launch {
            accountPrefsHelper.deleteMyAxisAccessToken()
            accountPrefsHelper.deleteMyAxisUsername()
            // Each id in the returned collection is used to delete that system's cameras and user
            // info. The function returns before any of this work finishes.
            SystemDatabaseWriter(contentResolver).deleteAllRemoteSystems().forEach {
                CameraDatabaseHelper.deleteAll(it, contentResolver)
                accountPrefsHelper.deleteUserInfo(longArrayOf(it))
            }

            TimelineHelper.clearDatabase()
            AxisLog.d("My Axis sign out cleaning done.")
        }
    }
}
