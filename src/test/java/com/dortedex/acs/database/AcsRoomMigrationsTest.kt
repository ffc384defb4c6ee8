/*
 * Writes a version-1 SQLite file by hand under the name AcsRoomDatabase opens, holding one system
 * row and one camera row, then lets AcsRoomDatabase.getInstance open and migrate it. The checks
 * read the old rows through the Room DAOs, insert into the notification table that version 1
 * lacked, and write the Contract's Wi-Fi table through the raw open helper. The singleton is
 * cleared by reflection before and after the test, so the open happens on this file and no later
 * test reuses it.
 */
package com.dortedex.acs.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.Contract
import com.dortedex.acs.application.BaseApplication
import com.dortedex.acs.database.notification.CallState
import com.dortedex.acs.database.notification.MessageType
import com.dortedex.acs.database.notification.NotificationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// BaseApplication gives the databases their context without the app's start-up, which opens the
// database itself and would leave no room for the old file.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class AcsRoomMigrationsTest {

    @Before
    @After
    fun forgetDatabase() {
        // INSTANCE is a static field, hence the null receiver; renaming it makes getDeclaredField
        // throw.
        AcsRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * A file of the first version, as the content provider's tables were (Contract), opens as the
     * current database with its rows kept, and the tables added since are there.
     */
    @Test
    fun anOldDatabaseIsMigratedToTheCurrentTables() = runBlocking(Dispatchers.IO) {
        val file = ApplicationProvider.getApplicationContext<android.content.Context>().getDatabasePath("AcsProviderDatabase")
        // A fresh test app may have no databases directory yet.
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE user_system_info (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, system_id TEXT, remote_system_id TEXT, address TEXT, port INTEGER, name TEXT, nbr_of_cameras INTEGER, version TEXT, time_zone TEXT, fingerprint TEXT, uses_default_cert INTEGER, server_display_version TEXT, is_port_mapped INTEGER)")
            db.execSQL("CREATE TABLE camera_info (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, system_id INTEGER NOT NULL, camera_id TEXT, name TEXT, model TEXT, manufacturer TEXT, status INTEGER, has_ptz INTEGER, has_ptz_access INTEGER, live_view_access INTEGER, playback_view_access INTEGER, has_speaker INTEGER, has_speak_privilege INTEGER)")
            db.insert("user_system_info", null, ContentValues().apply {
                put("name", "Office"); put("address", "10.0.0.2"); put("port", 29204); put("version", "2.12")
            })
            db.insert("camera_info", null, ContentValues().apply {
                // system_id 1 is the id AUTOINCREMENT gave the first system row above, and
                // getAllForSystem(1) relies on it.
                put("system_id", 1); put("camera_id", "cam-1"); put("name", "Entrance")
            })
            // Sets SQLite's user_version, from which Room picks the migrations to run.
            db.version = 1
        }

        val database = AcsRoomDatabase.getInstance()
        val system = database.systemInfoDao().getAll().first().single()
        assertEquals("Office", system.name)
        // customCAFingerprint has no column in the old table, so migrated rows read null.
        assertNull(system.customCAFingerprint)
        assertEquals("Entrance", database.cameraDao().getAllForSystem(1).first().single().camera.name)

        // Succeeds only if the migration created the notification table.
        database.notificationDao().insert(NotificationEntity(1, "system", "cam-1", "m1", 5L, false, "Motion",
            MessageType.CUSTOM, null, null, CallState.values().first(), 0L))
        assertEquals("Motion", database.notificationDao().getAll(10, 0).first().single().message)

        // The provider's Wi-Fi table stands beside Room's.
        val resolverDb = database.openHelper.writableDatabase
        resolverDb.insert(Contract.SYSTEM_SSID.TABLE, SQLiteDatabase.CONFLICT_NONE, ContentValues().apply {
            put(Contract.SYSTEM_SSID.SYSTEM_DATABASE_ID, 1); put(Contract.SYSTEM_SSID.SSID, "office-wifi")
        })
        // moveToFirst's result is ignored; with no row, getString throws and the test fails.
        resolverDb.query("SELECT ssid FROM system_ssid").use { it.moveToFirst(); assertEquals("office-wifi", it.getString(0)) }
    }
}
