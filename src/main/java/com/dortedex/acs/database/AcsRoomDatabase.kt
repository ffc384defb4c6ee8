/*
 * Declares the Room database that holds systems, cameras, notifications, dewarp info and media
 * profiles, and hands out one shared instance of it. Callers reach each table through the abstract
 * DAO getters, which Room implements by code generation. The instance is built lazily on first
 * request with double-checked locking, so threads that race on the first call still share one
 * database. When an older file is opened, Room runs the registered migrations in turn up to
 * DATABASE_VERSION, and every build also attaches a callback from AcsRoomMigrations.
 */
package com.dortedex.acs.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dortedex.acs.database.camera.CameraDao
import com.dortedex.acs.database.camera.CameraEntity
import com.dortedex.acs.database.dewarp.DewarpInfoDao
import com.dortedex.acs.database.dewarp.DewarpInfoEntity
import com.dortedex.acs.database.mediaprofile.MediaProfileDao
import com.dortedex.acs.database.mediaprofile.MediaProfileEntity
import com.dortedex.acs.database.notification.NotificationDao
import com.dortedex.acs.database.notification.NotificationEntity
import com.dortedex.acs.database.notification.NotificationEntityTypeConverters
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.database.system.SystemInfoEntity

/**
 * Registering the converters on the database makes them available to every entity and DAO, not
 * just notifications.
 */
@TypeConverters(NotificationEntityTypeConverters::class)
@Database(
    entities = [SystemInfoEntity::class, CameraEntity::class, NotificationEntity::class, DewarpInfoEntity::class, MediaProfileEntity::class],
    version = AcsRoomDatabase.DATABASE_VERSION,
    exportSchema = true
)
abstract class AcsRoomDatabase : RoomDatabase() {

    abstract fun systemInfoDao(): SystemInfoDao

    abstract fun cameraDao(): CameraDao

    abstract fun notificationDao(): NotificationDao

    abstract fun dewarpInfoDao(): DewarpInfoDao

    abstract fun mediaProfileDao(): MediaProfileDao

    companion object {

        // Increment the database version whenever a change is made to the DB, and add the
        // appropriate migrations to getInstance()
        const val DATABASE_VERSION = 19

        /**
         * Volatile so the unlocked first check in getInstance sees an instance published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: AcsRoomDatabase? = null
        /**
         * A private lock object means outside code cannot contend for this monitor.
         */
        private val instanceLock = Object()
        private const val DB_NAME = "AcsProviderDatabase"

        /** The same database as [getInstance], for callers that read it as a property. */
        val instance: AcsRoomDatabase
            /**
             * The JvmName keeps the Java getter from clashing with the getInstance() function
             * below, which has the same JVM signature.
             */
            @JvmName("instance") get() = getInstance()

        /**
         * DatabaseContextProvider must be able to supply a context before the first call, because
         * the builder needs it to open the file.
         */
        fun getInstance(): AcsRoomDatabase {
            // The first check skips locking once built; the second, inside the lock, stops two
            // threads that both saw null from each building a database.
            return INSTANCE ?: synchronized(instanceLock) {
                // Migrations go one version at a time; if the stored version has no path up to 19,
                // Room fails on open instead of discarding data.
                INSTANCE ?: Room.databaseBuilder(
                    context = DatabaseContextProvider.getContext(),
                    klass = AcsRoomDatabase::class.java,
                    name = DB_NAME
                ).addMigrations(
                    // Add migrations here at getInstance calls
                    AcsRoomMigrations.migration1to2,
                    AcsRoomMigrations.migration2to3,
                    AcsRoomMigrations.migration3to4,
                    AcsRoomMigrations.migration4to5,
                    AcsRoomMigrations.migration5to6,
                    AcsRoomMigrations.migration6to7,
                    AcsRoomMigrations.migration7to8,
                    AcsRoomMigrations.migration8to9,
                    AcsRoomMigrations.migration9to10,
                    AcsRoomMigrations.migration10to11,
                    AcsRoomMigrations.migration11to12,
                    AcsRoomMigrations.migration12to13,
                    AcsRoomMigrations.migration13to14,
                    AcsRoomMigrations.migration14to15,
                    AcsRoomMigrations.migration15to16,
                    AcsRoomMigrations.migration16to17,
                    AcsRoomMigrations.migration17to18,
                    AcsRoomMigrations.migration18to19
                ).addCallback(AcsRoomMigrations.systemSsidTableCallback).build().also { INSTANCE = it }
            }
        }
    }
}
