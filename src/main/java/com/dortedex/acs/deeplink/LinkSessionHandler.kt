package com.dortedex.acs.deeplink

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import androidx.navigation.NavDeepLinkBuilder
import com.dortedex.acs.MainActivity
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.EventSubscriptionModel
import com.dortedex.acs.analytics.events.AnalyticsApplinks
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfos
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.helpers.AcsParseHelper
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.notifications.local.LocalNotificationService
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.acs.video.VideoPagerBaseActivity
import com.dortedex.lib.log.AxisLog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.SimpleTimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Handles data for incoming deep links. The general idea is to handle all the possible cases and
 * then fall through until, eventually, we will find some possible path to redirect the user through.
 *
 * This with the aim of never letting the end-user see a blank screen or error screen.
 */
@Suppress("MemberVisibilityCanBePrivate")
object LinkSessionHandler {

    private const val ACS_APP_LINK_HOST = "dortedex.com"
    private const val ACS_APP_LINK_SCHEME = "https"
    private const val ACS_APP_LINK_DEFAULT_APP_PATH = "/app/acs"

    // Info objects for analytics
    private var analyticsDeepLinkInfo: AnalyticsDeepLinkInfo? = null

    /**
     * Whether the application was started through a deep link
     */
    var isApplicationStartedThroughDeepLink = false
        private set

    // Parsed timestamps of the current deep link
    private var creationTimestamp: Long? = null
    private var timestamp: Long? = null

    // Query parameters of the current deep link
    private var systemId: String? = null
    private var cameraId: String? = null
    private var address: String? = null
    private var port: Long? = null
    private var username: String? = null
    private var password: String? = null
    private var mode: String? = null

    /**
     * Lazy, so the database instance is fetched on first use rather than when the object
     * initializes.
     */
    internal val systemDao by lazy { AcsRoomDatabase.getInstance().systemInfoDao() }

    // supported timestamp formats
    private val appLinkDateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd-HHmmss-SSSSSSS", Locale.ROOT)
            .apply { timeZone = SimpleTimeZone(0, "UTC") }

    private val doorStationDateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSSS", Locale.ROOT)
            .apply { timeZone = SimpleTimeZone(0, "UTC") }

    /**
     * Order matters, since the parse helpers return on the first format that accepts the text.
     */
    private val timestampFormats: ArrayList<SimpleDateFormat> =
        ArrayList<SimpleDateFormat>().apply {
            add(appLinkDateFormat)
            add(doorStationDateFormat)
        }

    // App links common prefix
    object LinkUrl {
        const val ACS_BASE = "https://www.dortedex.com/app/acs/"
        const val ACS_WINDOWS_BASE = "axacs://dortedex.com"

        /**
         * These two open the query string with "?", while the other helpers append with "&". A
         * null argument is written as the text "null".
         */
        fun addSystemToUrl(systemId: String?): String = "?systemId=$systemId"
        fun addCameraToUrl(cameraId: String?): String = "?cameraId=$cameraId"
        fun addMessageIdToUrl(messageId: String?): String = "&messageId=$messageId"
        fun addModeToUrl(mode: String?): String = "&mode=$mode"
        fun addTimestampToUrl(timestamp: String?): String = "&timestamp=$timestamp"
        /**
         * The Long is read as epoch milliseconds; a null value makes DateFormat.format throw
         * IllegalArgumentException.
         */
        fun addTimestampToUrl(timestamp: Long?): String =
            "&timestamp=${appLinkDateFormat.format(timestamp)}"

        fun addSystemDatabaseIdToUrl(systemDatabaseId: Long?): String =
            "&systemDatabaseId=$systemDatabaseId"

        fun addCreationTimestampToUrl(creationTimestamp: String?): String =
            "&creationTimestamp=$creationTimestamp"
    }

    object Mode {
        const val LIVEVIEW = "live"
        const val PLAYBACK = "playback"
    }

    private object PathParameter {
        const val SYSTEM_ID = "systemId"
        const val SYSTEM_DATABASE_ID = "systemDatabaseId"
        const val CAMERA_ID = "cameraId"
        const val ADDRESS = "address"
        const val PORT = "port"
        const val USERNAME = "username"
        const val PASSWORD = "password"
        const val TIMESTAMP = "timestamp"
        const val MODE = "mode"
        const val MESSAGE_ID = "messageId"
        const val CREATION_TIMESTAMP = "creationTimestamp"
    }

    /**
     * determineTarget maps parsed links to these. createNotificationDeepLink builds links for all
     * of them except ADD_SERVER.
     */
    enum class NotificationTargetActivity {
        MULTIVIEW,
        SYSTEMS_LIST,
        PLAYBACK,
        LIVEVIEW,
        SETTINGS_LOCAL,
        ADD_SERVER // valid for debug builds only
    }


    fun deepLinkingStarted(triggerType: String) {
        // The analytics info is kept so deepLinkingFinished can log it.
        // isApplicationStartedThroughDeepLink stays true until then.
        analyticsDeepLinkInfo = AnalyticsDeepLinkInfo(triggerType)

        isApplicationStartedThroughDeepLink = true
    }

    fun deepLinkingFinished() {
        analyticsDeepLinkInfo?.let { analyticsDeepLinkInfo ->
            AnalyticsApplinks.logAppOpenedFromApplink(analyticsDeepLinkInfo)
        }

        isApplicationStartedThroughDeepLink = false
    }

    // region Serialization

    /**
     * Shorthand 'constructor' method for deep link pending intents with parameters in string
     * format.
     */
    fun createNotificationDeepLink(
        targetActivity: NotificationTargetActivity,
        context: Context,
        systemId: String? = null,
        cameraId: String? = null,
        messageId: String? = null,
        deepLinkTimestamp: String? = null,
        creationTimestamp: String? = null,
        systemDatabaseId: Long? = null
    ): PendingIntent = when (targetActivity) {
        NotificationTargetActivity.SYSTEMS_LIST ->
            createNotificationAppLinkEntryPendingIntent(
                context,
                "${LinkUrl.ACS_BASE}${LinkUrl.addCreationTimestampToUrl(creationTimestamp).replaceFirst("&", "?")}${LinkUrl.addMessageIdToUrl(
                    messageId
                )}".toUri()
            )
        NotificationTargetActivity.MULTIVIEW ->
            createNotificationAppLinkEntryPendingIntent(
                context,
                "${LinkUrl.ACS_BASE}${LinkUrl.addSystemToUrl(systemId)}${LinkUrl.addSystemDatabaseIdToUrl(
                    systemDatabaseId
                )}${LinkUrl.addCreationTimestampToUrl(creationTimestamp)}${LinkUrl.addMessageIdToUrl(
                    messageId
                )}".toUri()
            )
        NotificationTargetActivity.LIVEVIEW ->
            createNotificationAppLinkEntryPendingIntent(
                context,
                "${LinkUrl.ACS_BASE}${LinkUrl.addCameraToUrl(cameraId)}${LinkUrl.addModeToUrl(
                    Mode.LIVEVIEW
                )}${LinkUrl.addSystemDatabaseIdToUrl(systemDatabaseId)}${LinkUrl.addCreationTimestampToUrl(
                    creationTimestamp
                )}${LinkUrl.addMessageIdToUrl(messageId)}".toUri()
            )
        NotificationTargetActivity.PLAYBACK ->
            createNotificationAppLinkEntryPendingIntent(
                context,
                "${LinkUrl.ACS_BASE}${LinkUrl.addCameraToUrl(cameraId)}${LinkUrl.addModeToUrl(
                    Mode.PLAYBACK
                )}${LinkUrl.addTimestampToUrl(deepLinkTimestamp)}${LinkUrl.addSystemDatabaseIdToUrl(
                    systemDatabaseId
                )}${LinkUrl.addCreationTimestampToUrl(creationTimestamp)}${LinkUrl.addMessageIdToUrl(
                    messageId
                )}".toUri()
            )

        // Settings opens directly through navigation, not through AppLinksEntryActivity.
        NotificationTargetActivity.SETTINGS_LOCAL -> deepLinkFlowLocalNotificationSettings(context)
        // ADD_SERVER is only reached from parsed incoming links. Building one here throws
        // NotImplementedError.
        NotificationTargetActivity.ADD_SERVER -> throw NotImplementedError("Should not handle this.")
    }

    internal fun validAppLink(uri: Uri): Boolean {
        val scheme = uri.scheme
        val host = uri.host
        val path = uri.path

        // Any of these can be null, for example for a URI without a host. Only this case records
        // faulty_app_link.
        return if (scheme == null || host == null || path == null) {
            analyticsDeepLinkInfo?.error = "faulty_app_link"
            return false
        } else {
            // The ".dortedex.com" suffix check accepts subdomains, but a host such as "notaxis.com"
            // does not match. Scheme, host and path prefix are compared ignoring case. A mismatch
            // returns false without recording an analytics error.
            scheme.equals(ACS_APP_LINK_SCHEME, true) &&
                (host.equals(ACS_APP_LINK_HOST, true) ||
                    host.endsWith(".$ACS_APP_LINK_HOST", true)) &&
                path.startsWith(ACS_APP_LINK_DEFAULT_APP_PATH, true)
        }

    }

    internal fun parseDeepLinkData(uri: Uri, context: Context) {

        mode = uri.getQueryParameter(PathParameter.MODE)
        cameraId = uri.getQueryParameter(PathParameter.CAMERA_ID)
        // A system id parsed out of cameraId takes precedence over the systemId query parameter.
        systemId = AcsParseHelper.parseServerIdFromString(cameraId)
            ?: uri.getQueryParameter(PathParameter.SYSTEM_ID)

        val messageId = uri.getQueryParameter(PathParameter.MESSAGE_ID)

        if (FeatureVisibilityHelper.isDebugBuild()) {
            address = uri.getQueryParameter(PathParameter.ADDRESS)
            port = uri.getQueryParameter(PathParameter.PORT)?.toLong()
            username = uri.getQueryParameter(PathParameter.USERNAME)
            password = uri.getQueryParameter(PathParameter.PASSWORD)
        }
        timestamp = parseTimestamp(uri)
        creationTimestamp = parseCreationTimestamp(uri)

        // The creation timestamp is null when it is missing or unparseable.
        analyticsDeepLinkInfo?.creationTimestamp = this.creationTimestamp

        // A value that is not a number, such as the text "null", gives no database id.
        val systemDatabaseId = uri.getQueryParameter(PathParameter.SYSTEM_DATABASE_ID)?.toLongOrNull()

        val pendingIntent = when (determineTarget()) {

            NotificationTargetActivity.SYSTEMS_LIST -> deepLinkFlowManageSystem(context)

            NotificationTargetActivity.MULTIVIEW -> {
                val system = verifySystem(systemId, systemDatabaseId)
                deepLinkFlowMultiview(context, system?.databaseId)
            }

            NotificationTargetActivity.LIVEVIEW -> {
                val system = verifySystem(systemId, systemDatabaseId)
                val camera = verifyCamera(systemDatabaseId, cameraId, systemId)
                deepLinkFlowLiveview(context, system?.databaseId, camera)
            }

            NotificationTargetActivity.PLAYBACK -> {
                val system = verifySystem(systemId, systemDatabaseId)
                val camera = verifyCamera(systemDatabaseId, cameraId, systemId)
                deepLinkFlowPlayback(context, system?.databaseId, camera, timestamp)
            }

            NotificationTargetActivity.SETTINGS_LOCAL ->
                deepLinkFlowLocalNotificationSettings(context)

            NotificationTargetActivity.ADD_SERVER ->
                deepLinkAddServer(context, address, port, username, password)

        }
        // Sending the intent starts the chosen destination. The notification is then marked read
        // on a background coroutine that is not awaited.
        pendingIntent.send()

        if (messageId != null) {
            // mark the notification of the deep link as read
            CoroutineScope(Dispatchers.IO).launch {
                AcsRoomDatabase.getInstance().notificationDao().markAsRead(messageId)
            }
        }
    }

    /**
     * Parses the timestamp from a deep link's query parameters.
     *
     * @param uri The deep link URI from which to extract the [PathParameter.TIMESTAMP] query parameter.
     *            If the parameter is missing or null, an empty string will be used for parsing.
     * @return The parsed [Long] timestamp (in Unix milliseconds), or null if the timestamp
     *         could not be parsed in any of the supported formats.
     */
    private fun parseTimestamp(uri: Uri): Long? {
        // The first format that parses wins, so the app link format is tried before the door
        // station one. A missing parameter becomes an empty string, which no format parses, giving
        // null.
        timestampFormats.forEach { dateFormat ->
            try {
                return uri.getQueryParameter(PathParameter.TIMESTAMP).orEmpty()
                    .let { timestamp -> parseWith(dateFormat, timestamp) }?.time
            } catch (e: ParseException) {
                // Continue looping through the timestamp formats
            }
        }
        // If the timestamp format are not supported return null
        return null
    }

    /**
     * Parses the creation timestamp from a deep link's query parameters.
     *
     * @param uri The deep link URI from which to extract the [PathParameter.CREATION_TIMESTAMP] query parameter.
     *            If the parameter is missing or null, an empty string will be used for parsing.
     * @return The parsed [Long] timestamp (in Unix milliseconds), or null if the timestamp
     *         could not be parsed in any of the supported formats.
     */
    private fun parseCreationTimestamp(uri: Uri): Long? {
        // Same order and fallback as parseTimestamp; a missing creationTimestamp gives null.
        timestampFormats.forEach { dateFormat ->
            try {
                return uri.getQueryParameter(PathParameter.CREATION_TIMESTAMP).orEmpty()
                    .let { creationTimestamp -> parseWith(dateFormat, creationTimestamp) }?.time
            } catch (e: ParseException) {
                // Continue looping through the timestamp formats
            }
        }
        // If the timestamp format are not supported return null
        return null
    }

    // The door station format reads its seven fractional digits as milliseconds, so only the
    // first three are parsed.
    private fun parseWith(dateFormat: SimpleDateFormat, text: String) =
        dateFormat.parse(if (dateFormat === doorStationDateFormat) text.take(23) else text)


    /**
     * Create the pending intent whose data is the app link, flagged as coming from a
     * notification so it can be processed on the other side.
     */
    private fun createNotificationAppLinkEntryPendingIntent(
        context: Context,
        uri: Uri,
    ) = PendingIntent.getActivity(
        context,
        System.currentTimeMillis().toInt(),
        // all notifications will have their initial target as the AppLinksEntryActivity
        Intent(context, AppLinksEntryActivity::class.java).apply {
            // The extra marks the link as coming from a notification for AppLinksEntryActivity.
            // The time-based request code above keeps PendingIntents for the same URI made in
            // different milliseconds apart. This stops FLAG_UPDATE_CURRENT from overwriting an
            // earlier one.
            putExtra("app_link_notification_extra", true)
            data = uri
        },
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    // endregion Serialization

    // region System and camera verification

    /**
     * System must exist
     */
    private fun verifySystem(systemId: String?, systemDatabaseId: Long? = null): SystemInfo? {
        val system = determineSystem(systemId, systemDatabaseId)
        // A system without credentials is treated like a missing one, so the flow ends at the
        // systems list.
        if(system == null || system.hasCredentials().not()) {
            analyticsDeepLinkInfo?.error = "system_inaccessible"
            AxisLog.e("Failed to verify system, stop deep link at systems list")
            return null
        }
        return system
    }

    /**
     * System must exist when running back SystemInfoDao.getAll(), and the cameraId must exist in
     * that system
     */
    private fun verifyCamera(
        systemDatabaseId: Long? = null,
        cameraId: String?,
        systemId: String?
    ): Camera? {
        var cam: Camera? = null

        cameraId?.let { cameraId ->
            //If the main app links use them system database Id otherwise fallback to use system id.
            // System id is added for ACS windows compatibility and backward compatibility for mobile.
            val cameraSystemDatabaseId = systemDatabaseId
                ?: verifySystem(systemId)?.databaseId ?: return null
            // This blocks the calling thread until the lookup finishes, because the flow builders
            // need the camera synchronously.
            runBlocking(Dispatchers.IO) {
                cam = CameraDatabaseWrapper.getCamera(
                    cameraSystemDatabaseId, cameraId
                )
            }

            if (cam == null) {
                AxisLog.e("Failed to verify camera, stop deep link at multiview")
                analyticsDeepLinkInfo?.error = "camera_not_found_in_system"
            }
        }
        return cam
    }

    private fun getCameraPositionInList(camera: Camera, cameraList: List<Camera>): Int {
        // Returns the index of the first camera with the same cameraId, or 0 when none matches.
        cameraList.forEachIndexed { index, cam ->
            if (cam.cameraId == camera.cameraId) {
                return index
            }
        }
        return 0
    }

    /**
     * This is a rather crude way of determining target from the mode and the ids that are set.
     * Without any of them we go to the systems list.
     */
    private fun determineTarget(): NotificationTargetActivity {
        return when {
            // Mode is checked first, so mode=live or mode=playback picks that target even without
            // a camera. The flow then falls back through multiview to the systems list when the
            // camera or system cannot be verified.
            mode == Mode.LIVEVIEW -> NotificationTargetActivity.LIVEVIEW
            mode == Mode.PLAYBACK -> NotificationTargetActivity.PLAYBACK
            systemId != null && cameraId != null -> NotificationTargetActivity.LIVEVIEW
            systemId != null -> NotificationTargetActivity.MULTIVIEW
            // address is only assigned in debug builds, so in other builds ADD_SERVER is never
            // chosen here.
            address != null -> NotificationTargetActivity.ADD_SERVER
            else -> NotificationTargetActivity.SYSTEMS_LIST
        }
    }

    /**
     * Determine the System which we wish to preform the deep link action using.
     *
     * If the system exists in the database ID space but the credentials are not available at this
     * point in the application, chances are that the credentials will be available at a later stage.
     * Using the systems list approach we will be able to provide feedback to the end-user if this is
     * the case.
     */
    private fun determineSystem(systemId: String?, systemDatabaseId: Long? = null): SystemInfo? {
        // A null systemId yields no system, so the callers fall back toward the systems list.
        if (systemId == null) return null

        // Only the system that the link names is a candidate: by its database id when the link
        // gives one, else by its system id. A link naming no stored system gets none.
        val allSystems = getAllSystemsFromDb().filter {
            if (systemDatabaseId != null) it.databaseId == systemDatabaseId else it.systemId == systemId
        }
        val localSystems: List<SystemInfo> = allSystems.filter { it.hasRemoteAccess().not() }

        // The named system as stored, when it has no remote access.
        var systemToUse = localSystems.firstOrNull()

        // The named system as LocalNotificationService holds it, when connected with credentials,
        // is returned at once. Failing that, the named system with remote access and credentials
        // replaces the local pick.
        allSystems.forEach { systemFromDb ->
            LocalNotificationService.connectedSystems[systemFromDb.databaseId]?.let {
                if (it.system.hasCredentials() && it.connectionStatus == EventSubscriptionModel.ConnectionStatus.CONNECTED) {
                    return it.system
                }
            }
            if (systemFromDb.hasRemoteAccess() && systemFromDb.hasCredentials()) {
                systemToUse = systemFromDb
            }
        }

        return systemToUse
    }

    // endregion

    // region Flow Methods

    private fun deepLinkFlowManageSystem(context: Context): PendingIntent {
        AxisLog.d("Creating deep link flow to manage system")
        // -1 marks that there is no current system; deepLinkFlowLocalNotificationSettings checks
        // for this value.
        SharedPrefsHelper.getInstance().currentSystem = -1
        return NavDeepLinkBuilder(context).setGraph(R.navigation.mobile_navigation)
            .setComponentName(MainActivity::class.java)
            .setDestination(R.id.navigation_manage_systems)
            .createPendingIntent()
    }

    private fun deepLinkFlowMultiview(context: Context, systemDatabaseId: Long?) =
        systemDatabaseId?.let { systemDatabaseId ->
            AxisLog.d("Creating deep link flow to multiview")
            SharedPrefsHelper.getInstance().currentSystem = systemDatabaseId
            NavDeepLinkBuilder(context).setGraph(R.navigation.mobile_navigation)
                .setComponentName(MainActivity::class.java)
                .setDestination(R.id.navigation_multiview)
                .createPendingIntent()
        } ?: run {
            // Each flow falls back one level: playback and liveview to multiview, and multiview to
            // the systems list. Some destination is always produced.
            AxisLog.v("Deep link flow failed to find multiview, redirect to manage system")
            deepLinkFlowManageSystem(context)
        }

    private fun deepLinkFlowLiveview(context: Context, systemDatabaseId: Long?, camera: Camera?) =
        camera?.let { camera ->
            AxisLog.d("Creating deep link flow to liveview")
            // currentSystem follows the camera's own system, not the system verified from the
            // link.
            SharedPrefsHelper.getInstance().currentSystem = camera.systemDatabaseId
            // A one-camera list, opened at index 0.
            val bundle = VideoPagerBaseActivity.createCameraListArgs(arrayListOf(camera), 0)
            NavDeepLinkBuilder(context).setGraph(R.navigation.mobile_navigation)
                .setComponentName(MainActivity::class.java)
                .setDestination(R.id.navigation_live).setArguments(bundle)
                .createPendingIntent()
        } ?: run {
            AxisLog.v("Deep link flow failed to liveview, redirect to multiview")
            deepLinkFlowMultiview(context, systemDatabaseId)
        }

    private fun deepLinkFlowPlayback(
        context: Context,
        systemDatabaseId: Long?,
        camera: Camera?,
        timestamp: Long?
    ) =
        camera?.let { camera ->
            AxisLog.d("Creating deep link flow to playback")
            SharedPrefsHelper.getInstance().currentSystem = camera.systemDatabaseId
            val bundle =
                VideoPagerBaseActivity.createCameraListArgs(arrayListOf(camera), 0, timestamp)
            NavDeepLinkBuilder(context).setGraph(R.navigation.mobile_navigation)
                .setComponentName(MainActivity::class.java)
                .setDestination(R.id.navigation_playback).setArguments(bundle)
                .createPendingIntent()
        } ?: run {
            AxisLog.v("Deep link flow failed to playback, redirect to multiview")
            deepLinkFlowMultiview(context, systemDatabaseId)
        }

    private fun deepLinkAddServer(
        context: Context,
        address: String?,
        port: Long?,
        username: String?,
        password: String?
    ): PendingIntent {

        val systemBuilder = SystemInfo.Builder()
        // Without an address, the text "not available" is used for both address and name.
        systemBuilder.address(address ?: "not available")
        systemBuilder.name(address ?: "not available")
        // A missing or invalid port falls back to 29204.
        if (port == null || !SystemInfo.isValidPort(port)) {
            systemBuilder.port(29204)
        } else {
            systemBuilder.port(port)
        }

        username?.let { username ->
            systemBuilder.username(username)
        }
        password?.let { password ->
            systemBuilder.password(password)
        }

        val systemInfo = systemBuilder.build()
        // The inserted row id is the key under which the credentials are stored below.
        val newEntityId = runBlocking(Dispatchers.IO) {
            systemDao.insert(systemInfo.toSystemInfoEntity())
        }
        AccountPrefsHelper.getInstance().setUserInfo(
            newEntityId, systemInfo.username, systemInfo.password
        )

        // After adding the server, the user lands on the systems list.
        return deepLinkFlowManageSystem(context)

    }

    private fun deepLinkFlowLocalNotificationSettings(context: Context): PendingIntent {
        AxisLog.d("Creating deep link flow to local notification settings")
        // -1 is the value deepLinkFlowManageSystem stores when no system is current.
        if (SharedPrefsHelper.getInstance().currentSystem == -1L) {
            AxisLog.d("We no longer have a current system, try find a local notification enabled system")
            // The loop has no break, so the last local system that allows local notifications
            // becomes current. If none qualifies, currentSystem stays -1.
            for (system in getAllSystemsFromDb()) {
                if (system.hasRemoteAccess().not() && SettingsPrefsHelper.allowLocalNotificationsForSystem(
                        system.databaseId
                    )
                ) {
                    SharedPrefsHelper.getInstance().currentSystem = system.databaseId
                }
            }
        }

        return NavDeepLinkBuilder(context).setGraph(R.navigation.mobile_navigation)
            .setComponentName(MainActivity::class.java)
            .setDestination(R.id.navigation_local_notification_settings)
            .createPendingIntent()
    }

    // endregion Flow Methods

    // region Helpers

    private fun getAllSystemsFromDb() = runBlocking(Dispatchers.IO) {
        // first() takes one snapshot of the list rather than observing changes. runBlocking holds
        // the caller until the read is done.
        systemDao.getAll().first().toSystemInfos()
    }

    // endregion Helpers

}
