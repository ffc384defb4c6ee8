package com.dortedex.acs.database.system

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every column except the key accepts NULL, so a partially known system can still be stored.
 */
@Entity(tableName = SystemInfoEntity.TABLE)
data class SystemInfoEntity(
    @ColumnInfo(name = NAME)
    val name: String?,

    /**
     * Number of cameras in the system
     */
    @ColumnInfo(name = NBR_OF_CAMERAS)
    val nbrOfCameras: Int?,

    @ColumnInfo(name = ADDRESS)
    val address: String?,

    @ColumnInfo(name = PORT)
    val port: Long?,

    /**
     * API version string
     */
    @ColumnInfo(name = API_VERSION)
    val apiVersion: String?,

    /**
     * Human readable version string
     */
    @ColumnInfo(name = SERVER_DISPLAY_VERSION)
    val serverDisplayVersion: String?,

    @ColumnInfo(name = SYSTEM_ID)
    val systemId: String?,

    @ColumnInfo(name = FINGERPRINT)
    val fingerprint: String?,

    @ColumnInfo(name = CUSTOM_CA_FINGERPRINT)
    val customCAFingerprint: String?,

    /**
     * System ID of a remote system.
     * Will be null if it is not remote (i.e. on this LAN).
     */
    @ColumnInfo(name = REMOTE_SYSTEM_ID)
    val remoteSystemId: String?,

    /**
     * Whether the server is using a default certificate
     */
    @ColumnInfo(name = USES_DEFAULT_CERT)
    val usesDefaultCert: Boolean?,

    /**
     * Whether the port is external port (port mapped) or a local port.
     */
    @ColumnInfo(name = IS_PORT_MAPPED)
    val isPortMapped: Boolean?,

    @ColumnInfo(name = TIME_ZONE)
    val timeZone: String?,

    @ColumnInfo(name = ID)
    @PrimaryKey(autoGenerate = true)
    val databaseId: Long = 0L,
) {

    /**
     * These names form the table schema and the DAO queries repeat them as literals, so a rename
     * must be made in both.
     */
    companion object {
        const val TABLE = "user_system_info"

        /**
         * databaseId defaults to 0, which autoGenerate treats as unset, so a new row gets the next
         * id on insert.
         */
        const val ID = "_id"
        const val NAME = "name"
        const val NBR_OF_CAMERAS = "nbr_of_cameras"
        const val ADDRESS = "address"
        const val PORT = "port"
        /**
         * The API version is stored in the column "version", not "api_version"; changing this
         * string changes the schema.
         */
        const val API_VERSION = "version"
        const val SERVER_DISPLAY_VERSION = "server_display_version"
        const val SYSTEM_ID = "system_id"
        const val FINGERPRINT = "fingerprint"
        const val CUSTOM_CA_FINGERPRINT = "custom_ca_fingerprint"
        const val REMOTE_SYSTEM_ID = "remote_system_id"
        const val USES_DEFAULT_CERT = "uses_default_cert"
        const val IS_PORT_MAPPED = "is_port_mapped"
        const val TIME_ZONE = "time_zone"
    }
}
