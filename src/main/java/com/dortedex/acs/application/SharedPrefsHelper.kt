/*
 * Keeps the app's persisted settings in one shared preferences file, named as Android's default
 * preferences file is (package name plus "_preferences"), behind a single lazily created instance.
 * Global flags are stored under fixed keys, while per-system values use a base key with a system
 * id or database id appended. Every getter reads with a default, so a missing key yields that
 * default rather than failing. Every setter writes through its own editor and calls apply(), which
 * updates the in-memory values at once and writes to disk in the background. Some accessors also
 * have function forms or @JvmName names so that Java callers and the matching functions can use
 * them without a signature clash.
 */
package com.dortedex.acs.application

import android.content.Context
import android.content.res.Configuration

import com.dortedex.acs.acsapi.PlaybackQuality
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.MultiviewLayoutConfig
import com.dortedex.lib.security.PrefsHelper

/**
 * The constructor is private, so callers obtain the one instance through getInstance() or
 * instance.
 */
class SharedPrefsHelper private constructor(context: Context) : PrefsHelper(context, getDefaultSharedPreferencesName(context)) {
    /**
     * Returns -1 when no database id has been stored yet.
     */
    var currentSystem: Long
        get() = prefs.getLong(KEY_CURRENT_SYSTEM_DB_ID, -1L)
        set(dbId) {
            // The log line reads currentSystem before the new value is written, so it shows the
            // old id followed by the new one.
            AxisLog.d("Current system has changed from db id $currentSystem -> $dbId")
            prefs.edit().putLong(KEY_CURRENT_SYSTEM_DB_ID, dbId).apply()
        }

    /**
     * This flag and the two flags below read as true until something stores false.
     */
    var shouldShowLivePiP: Boolean
        get() = prefs.getBoolean(KEY_PLAYBACK_LIVE_PIP_VISIBLE, true)
        set(shouldShow) {
            prefs.edit().putBoolean(KEY_PLAYBACK_LIVE_PIP_VISIBLE, shouldShow).apply()
        }

    var shouldShowPtzInfoDialog: Boolean
        get() = prefs.getBoolean(KEY_PTZ_SHOW_INFO_DIALOG, true)
        set(shouldShow) {
            prefs.edit().putBoolean(KEY_PTZ_SHOW_INFO_DIALOG, shouldShow).apply()
        }

    var ptzMode: Boolean
        get() = prefs.getBoolean(KEY_PTZ_MODE, true)
        set(ptzEnabled) {
            prefs.edit().putBoolean(KEY_PTZ_MODE, ptzEnabled).apply()
        }

    var defaultStreamQuality: QualityLevel
        @JvmName("defaultStreamQuality") get() = QualityLevel.parseQualityLevel(
            prefs.getInt(KEY_DEFAULT_STREAM_QUALITY, DEFAULT_QUALITY_VALUE)
        )
        set(level) {
            prefs.edit().putInt(KEY_DEFAULT_STREAM_QUALITY, level.value).apply()
        }

    /**
     * The value is stored as the quality's string form. The elvis fallback covers the nullable
     * result of getString, so HighestAvailable is parsed both when the key is missing and when the
     * stored value is null.
     */
    var preferredPlaybackQuality: PlaybackQuality
        get() = PlaybackQuality.fromString(
            prefs.getString(KEY_PREFERRED_PLAYBACK_QUALITY, PlaybackQuality.HighestAvailable.toString())
                ?: PlaybackQuality.HighestAvailable.toString()
        )
        set(playbackQuality) {
            prefs.edit().putString(
                KEY_PREFERRED_PLAYBACK_QUALITY, playbackQuality.toString()
            ).apply()
        }

    var hasTimeLineDatabaseCleared: Boolean
        get() = prefs.getBoolean(KEY_TIMELINE_DATABASE_CLEARED, false)
        /**
         * The setter is private, so the only write is through setTimelineDatabaseCleared(), which
         * sets the flag to true. No method in this class sets it back to false.
         */
        private set(cleared) {
            prefs.edit().putBoolean(KEY_TIMELINE_DATABASE_CLEARED, cleared).apply()
        }

    var shouldShowUpdateServerForActionButtons: Boolean
        get() = prefs.getBoolean(KEY_MULTIVIEW_SHOW_UPDATE_ACTION_BUTTONS, true)
        /**
         * The setter is renamed so it does not clash with the explicit
         * setShouldShowUpdateServerForActionButtons(Boolean) function below.
         */
        @JvmName("storeShouldShowUpdateServerForActionButtons") set(show) {
            prefs.edit().putBoolean(KEY_MULTIVIEW_SHOW_UPDATE_ACTION_BUTTONS, show).apply()
        }

    /** The function form of setting [shouldShowUpdateServerForActionButtons], as the update dialogs call it. */
    fun setShouldShowUpdateServerForActionButtons(show: Boolean) {
        shouldShowUpdateServerForActionButtons = show
    }

    /**
     * The flag is stored per system, keyed by the system's databaseId; for example, databaseId 7
     * reads "multiview_show_update_server_dialog_recording_bug_7". It defaults to true.
     */
    fun shouldShowUpdateServerForRecordingBug(system: SystemInfo): Boolean {
        return prefs.getBoolean(KEY_MULTIVIEW_SHOW_UPDATE_RECORDING_BUG + system.databaseId, true)
    }

    fun setShouldShowUpdateServerForRecordingBug(shouldshow: Boolean, system: SystemInfo) {
        prefs.edit()
            .putBoolean(KEY_MULTIVIEW_SHOW_UPDATE_RECORDING_BUG + system.databaseId, shouldshow)
            .apply()
    }

    /**
     * This key is suffixed with the string systemId, not with a database id, so it has to match
     * what getLastShownApiWarning is passed.
     */
    fun setLastShownApiWarning(systemId: String, lastApiVersionWarningDisplayed: Long) {
        prefs.edit().putLong(KEY_SYSTEM_API_VERSION_WARNING_LAST_DISPLAYED + systemId, lastApiVersionWarningDisplayed)
            .apply()
    }

    fun getLastShownApiWarning(systemId: String): Long {
        // Returns 0 when no warning has been recorded for this system.
        return prefs.getLong(KEY_SYSTEM_API_VERSION_WARNING_LAST_DISPLAYED + systemId, 0)
    }

    /**
     * @param databaseId the parental unique id related to this layout config.
     * @return the Multiview layout with the given [databaseId], If not found a default value will be returned.
     */
    fun getLayout(databaseId: Long): MultiviewLayoutConfig {
        // Each of the four values falls back separately. A config that was never saved therefore
        // gives 2 columns × 4 rows in portrait and 4 columns × 2 rows in landscape.
        val portraitColumns =
            prefs.getInt(KEY_LAYOUT_PORTRAIT_COLUMNS + databaseId, DEFAULT_COLUMNS_PORTRAIT)
        val portraitRows =
            prefs.getInt(KEY_LAYOUT_PORTRAIT_ROWS + databaseId, DEFAULT_ROWS_PORTRAIT)
        val landscapeColumns =
            prefs.getInt(KEY_LAYOUT_LANDSCAPE_COLUMNS + databaseId, DEFAULT_COLUMNS_LANDSCAPE)
        val landscapeRows =
            prefs.getInt(KEY_LAYOUT_LANDSCAPE_ROWS + databaseId, DEFAULT_ROWS_LANDSCAPE)

        return MultiviewLayoutConfig(
            portraitColumns, portraitRows, landscapeColumns, landscapeRows
        )
    }

    fun setLayout(databaseId: Long, layoutConfig: MultiviewLayoutConfig) {
        // All four values go into one editor and one apply(), so they are applied together. For
        // example, databaseId 3 writes "layout_portrait_columns_3" and the three keys that go with
        // it.
        prefs.edit()
            .putInt(KEY_LAYOUT_PORTRAIT_COLUMNS + databaseId, layoutConfig.getColumns(Configuration.ORIENTATION_PORTRAIT))
            .putInt(KEY_LAYOUT_PORTRAIT_ROWS + databaseId, layoutConfig.getRows(Configuration.ORIENTATION_PORTRAIT))
            .putInt(KEY_LAYOUT_LANDSCAPE_COLUMNS + databaseId, layoutConfig.getColumns(Configuration.ORIENTATION_LANDSCAPE))
            .putInt(KEY_LAYOUT_LANDSCAPE_ROWS + databaseId, layoutConfig.getRows(Configuration.ORIENTATION_LANDSCAPE))
            .apply()
    }

    /** The function form of [defaultStreamQuality], as the camera model calls it. */
    fun getDefaultStreamQuality(): QualityLevel = defaultStreamQuality

    fun setTimelineDatabaseCleared() {
        hasTimeLineDatabaseCleared = true
    }

    /**
     * Whether the user has once answered the microphone permission request; read as a property
     * from Kotlin and as hasMicPermissionDecisionBeenMade() / setHasMicPermissionDecisionBeenMade()
     * from Java.
     */
    var hasMicPermissionDecisionBeenMade: Boolean
        @JvmName("hasMicPermissionDecisionBeenMade") get() = prefs.getBoolean(KEY_MIC_PERMISSION_DECISION_MADE, false)
        set(made) {
            prefs.edit().putBoolean(KEY_MIC_PERMISSION_DECISION_MADE, made).apply()
        }

    /**
     * Whether the user has once answered the location permission request. Callers use both the
     * property and the function forms.
     */
    var hasLocationPermissionDecisionBeenMade: Boolean
        /**
         * Renaming both accessors frees the JVM names used by the explicit
         * hasLocationPermissionDecisionBeenMade() and
         * setHasLocationPermissionDecisionBeenMade(Boolean) functions below.
         */
        @JvmName("locationPermissionDecisionMade") get() = prefs.getBoolean(KEY_LOCATION_PERMISSION_DECISION_MADE, false)
        @JvmName("storeLocationPermissionDecisionMade") set(made) {
            prefs.edit().putBoolean(KEY_LOCATION_PERMISSION_DECISION_MADE, made).apply()
        }

    fun hasLocationPermissionDecisionBeenMade(): Boolean = hasLocationPermissionDecisionBeenMade

    fun setHasLocationPermissionDecisionBeenMade(made: Boolean) {
        hasLocationPermissionDecisionBeenMade = made
    }

    /**
     * The id of the virtual device added to the system with [systemId], or null when none was added.
     */
    fun getVirtualDeviceId(systemId: String?): String? = prefs.getString(KEY_VIRTUAL_DEVICE_ID + systemId, null)

    /**
     * A null systemId is concatenated as the text "null", so every null caller shares the key
     * "virtual_device_id_null".
     */
    fun setVirtualDeviceId(systemId: String?, deviceId: String) {
        prefs.edit().putString(KEY_VIRTUAL_DEVICE_ID + systemId, deviceId).apply()
    }

    companion object {
        private const val KEY_CURRENT_SYSTEM_DB_ID = "current_system_db_id"
        private const val KEY_PLAYBACK_LIVE_PIP_VISIBLE = "playback_live_pip_visible"
        private const val KEY_PTZ_MODE = "setting_ptz_mode"
        private const val KEY_PREFERRED_PLAYBACK_QUALITY = "preferred_playback_quality"
        private const val KEY_DEFAULT_STREAM_QUALITY = "default_quality"
        private const val KEY_TIMELINE_DATABASE_CLEARED = "timeline_database_cleared_5_49"
        private const val KEY_SYSTEM_API_VERSION_WARNING_LAST_DISPLAYED = "api_version_warning_last_displayed_"
        private const val KEY_MULTIVIEW_SHOW_UPDATE_ACTION_BUTTONS = "multiview_show_update_server_dialog_action_buttons"
        private const val KEY_MULTIVIEW_SHOW_UPDATE_RECORDING_BUG = "multiview_show_update_server_dialog_recording_bug_"
        private const val KEY_LAYOUT_PORTRAIT_COLUMNS = "layout_portrait_columns_"
        private const val KEY_LAYOUT_PORTRAIT_ROWS = "layout_portrait_rows_"
        private const val KEY_LAYOUT_LANDSCAPE_COLUMNS = "layout_landscape_columns_"
        private const val KEY_LAYOUT_LANDSCAPE_ROWS = "layout_landscape_rows_"
        private const val KEY_PTZ_SHOW_INFO_DIALOG = "ptz_show_info_dialog"
        private const val KEY_MIC_PERMISSION_DECISION_MADE = "mic_permission_decision_made"
        private const val KEY_LOCATION_PERMISSION_DECISION_MADE = "location_permission_decision_made"
        private const val KEY_VIRTUAL_DEVICE_ID = "virtual_device_id_"

        private const val DEFAULT_COLUMNS_PORTRAIT = 2
        private const val DEFAULT_ROWS_PORTRAIT = 4
        private const val DEFAULT_COLUMNS_LANDSCAPE = 4
        private const val DEFAULT_ROWS_LANDSCAPE = 2

        /**
         * This is the stored int form of QualityLevel.MEDIUM, used when no default quality has
         * been saved.
         */
        private val DEFAULT_QUALITY_VALUE = QualityLevel.MEDIUM.value

        private val instanceLock = Any()

        private var current : SharedPrefsHelper? = null

        /** The same as [getInstance], for callers that read it as a property. */
        val instance: SharedPrefsHelper
            @JvmName("instance") get() = getInstance()

        @JvmStatic
        fun getInstance(): SharedPrefsHelper {
            // The fast path returns an existing instance without taking the lock.
            current?.let { return it }
            synchronized(instanceLock) {
                // The check is repeated under the lock, so when two threads race on first use, the
                // one that enters second returns the instance the first one created.
                current?.let { return it }
                val newInstance = SharedPrefsHelper(AcsApplication.getContext())
                current = newInstance
                return newInstance
            }
        }

        /**
         * Produces the file name passed to PrefsHelper, for example "com.example_preferences" for
         * package "com.example".
         */
        private fun getDefaultSharedPreferencesName(context: Context): String {
            return context.packageName + "_preferences"
        }
    }
}
