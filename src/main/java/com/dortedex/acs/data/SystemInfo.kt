/*
 * Holds one camera system's connection settings and derives from them how to reach it. A non-empty
 * remoteSystemId marks a remote system: that switches the scheme to HTTP, takes the port from
 * LocalProxy and nulls the local-only columns on save. The constructor is private, so code outside
 * the class makes instances through Builder. Builder's setters mostly ignore null or invalid
 * input, and it can rebuild a system from a SystemInfoEntity plus credentials kept in
 * AccountPrefsHelper. toSystemInfoEntity and the two extension functions convert in the other
 * directions.
 */
package com.dortedex.acs.data

import android.text.TextUtils
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.common.Protocol
import com.dortedex.acs.database.system.SystemInfoEntity
import com.dortedex.acs.navigation.more.debug.DebugPrefsHelper
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.proxy.LocalProxy
import java.util.TimeZone

data class SystemInfo private constructor(
    val databaseId: Long,
    val systemId: String?,
    val remoteSystemId: String?,
    val username: String,
    private val storedPassword: String,
    val address: String,
    private val storedPort: Long = DEFAULT_PORT,
    val name: String,
    val nbrOfCameras: Int,
    val fingerprint: String,
    val customCAFingerprint: String,
    val apiVersion: Version,
    val serverDisplayVersion: String?,
    val usesDefaultCert: Boolean,
    val isPortMapped: Boolean,
    private val storedTimeZone: String?,
    /** The Wi-Fi names that this system's local notifications may be limited to (table system_ssid). */
    val ssids: MutableList<String> = mutableListOf()
) {

    /**
     * Fixed once at construction from remoteSystemId: remote systems get the HTTP prefix and all
     * others the HTTPS prefix. usesHttps is read from this value, so the two always agree.
     */
    val scheme: String = if (hasRemoteAccess()) {
        Protocol.HTTP.prefix
    } else {
        Protocol.HTTPS.prefix
    }

    val usesHttps: Boolean = scheme == Protocol.HTTPS.prefix

    val addressWithScheme: String
        get() = "$scheme$address"

    /**
     * Remote access is checked first, so a remote system whose isPortMapped is true still logs as
     * "remote".
     */
    val loggableType: String get() = when {
        hasRemoteAccess() -> "remote"
        isPortMapped -> "port mapped"
        else -> "local"
    }

    val password: String
        get() {
            // With the debug preference set, a fixed literal replaces the stored password.
            // hasCredentials and Builder.fromSystem read storedPassword, so only callers of this
            // getter see the change.
            return if (DebugPrefsHelper.shouldWrongPasswordBeUsed()) {
                "notcorrect34367"
            } else {
                storedPassword
            }
        }

    /**
     * Recomputed on every read: remote systems use the port LocalProxy reports, others the stored
     * port. Each read of an out-of-range value logs it and reports a non-fatal error, then returns
     * 29204; for example, a mapped port of 0 yields 29204.
     */
    val port: Long get() {
        val sysPort = if (hasRemoteAccess()) {
            LocalProxy.getMappedPort().toLong()
        } else {
            storedPort
        }

        if (isValidPort(sysPort)) {
            return sysPort
        }

        val errorMsg = "Invalid port for $loggableType system: $sysPort, using default port"
        AxisLog.e(errorMsg)
        DataAnalyticsManager.getInstance().logNonFatalError(Exception(errorMsg))

        return PORT_29204
    }

    /**
     * Checks storedPassword rather than password, so the debug override does not change the
     * result.
     */
    fun hasCredentials(): Boolean = username.isNotEmpty() && storedPassword.isNotEmpty()

    /**
     * TextUtils.isEmpty treats null and "" alike. The builder's default remoteSystemId is "", so a
     * system built without one counts as local.
     */
    fun hasRemoteAccess(): Boolean = !TextUtils.isEmpty(remoteSystemId)

    fun hasH265Support(): Boolean = apiVersion.isGreaterThanOrEqual(H265_SUPPORTED_API_VERSION)

    /**
     * A null stored zone falls back to the device's default zone ID at each read. An empty string
     * is returned as is, and the builder's default is empty, not null.
     */
    val timeZone: String get() = storedTimeZone ?: TimeZone.getDefault().id

    /**
     * Only local, non-port-mapped systems whose effective port is in LEGACY_DEFAULT_PORTS get a
     * suggestion. Port 55756 gives {29204}; port 29204 or any remote system gives an empty set.
     */
    fun newerDefaultPorts(): Set<Long> =
        if (!hasRemoteAccess() && !isPortMapped && port in LEGACY_DEFAULT_PORTS) {
            setOf(PORT_29204)
        } else {
            emptySet()
        }

    /**
     * Uses the derived port and timeZone getters, so an invalid stored port is saved as 29204 and
     * a null zone as the device default. Address, port and isPortMapped are null for remote
     * systems, and the -1 unsaved marker becomes 0.
     */
    fun toSystemInfoEntity(): SystemInfoEntity =
        SystemInfoEntity(
            name = this.name,
            nbrOfCameras = this.nbrOfCameras,
            address = if (!hasRemoteAccess()) this.address else null,
            port = if (!hasRemoteAccess()) this.port else null,
            apiVersion = this.apiVersion.asString,
            serverDisplayVersion = this.serverDisplayVersion,
            systemId = this.systemId,
            fingerprint = this.fingerprint,
            customCAFingerprint = this.customCAFingerprint,
            // A local system's row holds null here (the builder's default is empty): the DAO tells local from remote by null.
            remoteSystemId = if (hasRemoteAccess()) this.remoteSystemId else null,
            usesDefaultCert = this.usesDefaultCert,
            isPortMapped = if (!hasRemoteAccess()) this.isPortMapped else null,
            timeZone = this.timeZone,
            databaseId = if (this.databaseId == NO_ID_VALUE) 0L else this.databaseId
        )

    /**
     * Prints storedPort and storedTimeZone rather than the derived values, and leaves out
     * username, password and ssids.
     */
    override fun toString(): String =
        "System name: [$name] systemId: [$systemId] remoteSystemId: [$remoteSystemId] databaseId: [$databaseId] " +
                "address: [$address] port: [$storedPort] fingerprint: [$fingerprint] customCAFingerprint: [$customCAFingerprint] " +
                "serverVersion: [$serverDisplayVersion] usesDefaultCert: [$usesDefaultCert] apiVersion: [$apiVersion] " +
                "isPortMapped: [$isPortMapped] timeZone: [$storedTimeZone]"

    /**
     * Setters return the builder for chaining. The nullable setters for name, address,
     * fingerprints, camera count, apiVersion, usesDefaultCert and isPortMapped keep the current
     * value on null, while systemId, remoteSystemId, serverDisplayVersion and timeZone store null.
     */
    class Builder {
        /**
         * -1 marks a system not yet saved; toSystemInfoEntity writes it as 0.
         */
        private var databaseId: Long = NO_ID_VALUE
        private var systemId: String? = ""
        private var remoteSystemId: String? = ""
        private var name: String = ""
        private var username: String = ""
        private var password: String = ""
        private var address: String = UNKNOWN_ADDRESS
        private var port: Long = DEFAULT_PORT
        private var fingerprint: String = ""
        private var customCAFingerprint: String = ""
        private var apiVersion: Version = Version(0, 0)
        private var serverDisplayVersion: String? = ""
        private var nbrOfCameras: Int = 0
        private var usesDefaultCert: Boolean = false
        private var isPortMapped: Boolean = false
        /**
         * Empty rather than null, so a built system reports "" as its zone unless timeZone(null)
         * is called.
         */
        private var timeZone: String? = ""
        private var ssids: MutableList<String> = mutableListOf()

        // Copies all values from the specified system into this builder
        fun fromSystem(system: SystemInfo) = this.
            databaseId(system.databaseId).
            systemId(system.systemId).
            remoteSystemId(system.remoteSystemId).
            name(system.name).
            nbrOfCameras(system.nbrOfCameras).
            username(system.username).
            password(system.storedPassword).
            address(system.address).
            port(system.storedPort).
            fingerprint(system.fingerprint).
            customCAFingerprint(system.customCAFingerprint).
            apiVersion(system.apiVersion).
            serverDisplayVersion(system.serverDisplayVersion).
            usesDefaultCert(system.usesDefaultCert).
            isPortMapped(system.isPortMapped).
            timeZone(system.storedTimeZone).
            ssids(system.ssids)

        fun address(address: String?) = this.apply { address?.let { this.address = it } }

        fun databaseId(databaseId: Long) = this.apply { this.databaseId = databaseId }

        fun fingerprint(fingerprint: String?) = this.apply { fingerprint?.let { this.fingerprint = it } }

        fun customCAFingerprint(customCAFingerprint: String?) = this.apply { customCAFingerprint?.let { this.customCAFingerprint = it } }

        fun name(name: String?) = this.apply { name?.let { this.name = it } }

        fun nbrOfCameras(nbrOfCameras: Int?) = this.apply { nbrOfCameras?.let { this.nbrOfCameras = it } }

        fun password(password: String) = this.apply { this.password = password }

        /**
         * Null and out-of-range values leave the previous port, which is 29204 by default; for
         * example, port(0) or port(70000) keeps the current value.
         */
        fun port(port: Long?) = this.apply { if (port != null && isValidPort(port)) this.port = port }

        fun remoteSystemId(remoteSystemId: String?) = this.apply { this.remoteSystemId = remoteSystemId }

        fun systemId(systemId: String?) = this.apply { this.systemId = systemId }

        fun username(username: String) = this.apply { this.username = username }

        fun apiVersion(apiVersion: Version?) = this.apply { apiVersion?.let { this.apiVersion = it } }

        fun serverDisplayVersion(serverDisplayVersion: String?) = this.apply { this.serverDisplayVersion = serverDisplayVersion }

        fun usesDefaultCert(usesDefaultCert: Boolean?) = this.apply { usesDefaultCert?.let { this.usesDefaultCert = it } }

        fun isPortMapped(isPortMapped: Boolean?) = this.apply { isPortMapped?.let { this.isPortMapped = it } }

        fun timeZone(timeZone: String?) = this.apply { this.timeZone = timeZone }

        /**
         * Copies into a new mutable list, so later changes to the caller's list do not reach the
         * builder.
         */
        fun ssids(ssids: List<String>) = this.apply { this.ssids = ssids.toMutableList() }

        /**
         * fromSystem feeds this with storedPassword, storedPort and storedTimeZone, so a copied
         * system does not fix in place the debug password, the proxy port or the default zone.
         */
        fun build() = SystemInfo(
            databaseId,
            systemId,
            remoteSystemId,
            username,
            password,
            address,
            port,
            name,
            nbrOfCameras,
            fingerprint,
            customCAFingerprint,
            apiVersion,
            serverDisplayVersion,
            usesDefaultCert,
            isPortMapped,
            timeZone,
            ssids
        )

        // Creates a builder and copies all values to the builder from the specified SystemInfoEntity
        fun fromRoomEntity(systemInfoEntity: SystemInfoEntity): Builder {
            // The entity holds no credentials; they are looked up by databaseId in the account
            // preferences.
            val accountHelper = AccountPrefsHelper.getInstance()
            // Returns a new Builder, so nothing already set on the receiver is used.
            return Builder().apply {
                systemId(systemInfoEntity.systemId)
                remoteSystemId(systemInfoEntity.remoteSystemId)
                apiVersion(Version.fromStringAllowUnknownVersion(systemInfoEntity.apiVersion))
                serverDisplayVersion(systemInfoEntity.serverDisplayVersion)
                timeZone(systemInfoEntity.timeZone)
                systemInfoEntity.databaseId.let { databaseId ->
                    databaseId(databaseId)
                    username(accountHelper.getUsername(databaseId))
                    password(accountHelper.getPassword(databaseId))
                }
                systemInfoEntity.name?.let { name(it) }
                systemInfoEntity.nbrOfCameras?.let { nbrOfCameras(it) }

                // Check if the system has remote access
                if (systemInfoEntity.remoteSystemId?.isNotEmpty() == true) {
                    // Remote systems get the loopback address and port 29204 whatever the entity
                    // holds; toSystemInfoEntity saves these columns as null, and the port getter
                    // reads LocalProxy for them anyway.
                    address("127.0.0.1")
                    port(PORT_29204)
                } else {
                    // Null columns leave the defaults UNKNOWN_ADDRESS and 29204, and port drops an
                    // out-of-range stored value the same way.
                    systemInfoEntity.address?.let { address(it) }
                    systemInfoEntity.port?.let { port(it) }
                }
                systemInfoEntity.fingerprint?.let { fingerprint(it) }
                systemInfoEntity.customCAFingerprint?.let { customCAFingerprint(it) }
                systemInfoEntity.usesDefaultCert?.let { usesDefaultCert(it) }
                // A null isPortMapped, as saved for remote systems, leaves false. No ssids are
                // read from the entity, so the built system starts with an empty list.
                systemInfoEntity.isPortMapped?.let { isPortMapped(it) }
            }
        }
    }

    companion object {
        const val MOBILE_PORT_OFFSET = 4L
        const val DEFAULT_PORT = 29204L

        /**
         * Marks an unsaved system in databaseId and is never written to the entity.
         */
        private const val NO_ID_VALUE = -1L

        private const val PORT_29204 = 29204L
        private const val PORT_55756 = 55756L

        /**
         * Ports that newerDefaultPorts offers to replace with PORT_29204.
         */
        private val LEGACY_DEFAULT_PORTS = setOf(PORT_55756)

        /**
         * Default address in Builder. isUnknownAddress compares against it exactly, so case or
         * whitespace variants do not match.
         */
        const val UNKNOWN_ADDRESS = "unknown"

        private val H265_SUPPORTED_API_VERSION = Version(2, 2)

        /**
         * Inclusive range, so 0 and 65536 are rejected. Builder.port and the port getter both rely
         * on it.
         */
        fun isValidPort(portNumber: Long): Boolean =
            portNumber in 1..65535

        fun isUnknownAddress(address: String) = address == UNKNOWN_ADDRESS
    }
}

/**
 * Converts each entity in order through toSystemInfo; an empty list gives an empty list.
 */
fun List<SystemInfoEntity>.toSystemInfos(): List<SystemInfo> = map { it.toSystemInfo() }

/**
 * Goes through fromRoomEntity, so every conversion reads credentials from AccountPrefsHelper.
 */
fun SystemInfoEntity.toSystemInfo(): SystemInfo = SystemInfo.Builder().fromRoomEntity(this).build()
