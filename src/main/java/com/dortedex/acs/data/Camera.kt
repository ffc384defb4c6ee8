package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.common.ContentEqualsList
import com.dortedex.acs.common.toContentEqualsList
import com.dortedex.acs.helpers.AcsParseHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.ViewItemType
import java.util.Locale
import kotlinx.parcelize.parcelableCreator

/**
 * @param systemDatabaseId the id of the System this Camera belongs to in the local SystemDatabase.
 * @param cameraId the camera id, from which the short device id is parsed.
 * @param name the camera name.
 * @param model the camera model name.
 * @param manufacturer the camera manufacturer.
 * @param intStatus an integer representing the current status of the camera.
 * @param mediaProfiles a list of the camera's media profiles.
 * @param hasLiveViewAccess true if the user has live view access.
 * @param hasPlaybackViewAccess true if the user has playback view access.
 * @param hasPtzAccess true if the user has PTZ access.
 * @param hasSpeakPrivilege true if the user has speaker privileges.
 * @param hasExportPrivilege true if the user has export privileges.
 * @param hasSnapshotPrivilege true if the user has snapshot privileges.
 * @param hasPtz true if the camera has PTZ, null if we don't know.
 * @param hasSpeaker true if the camera has speaker, null if we don't know.
 * @param dewarpCapability the dewarp capability of the camera, null if it has none.
 *
 * Definition of camera.
 */
data class Camera(
        private var systemDbId: Long = NO_SYSTEM_ID,
        val cameraId: String,
        override val name: String,
        val model: String?,
        val manufacturer: String?,
        val intStatus: Int,
        val mediaProfiles: ContentEqualsList<MediaProfile>,
        val hasLiveViewAccess: Boolean = false,
        val hasPlaybackViewAccess: Boolean = false,
        val hasPtzAccess: Boolean = false,
        val hasSpeakPrivilege: Boolean = false,
        val hasExportPrivilege: Boolean = false,
        val hasSnapshotPrivilege: Boolean = false,
        var hasPtz: Boolean? = false,
        var hasSpeaker: Boolean? = false,
        var dewarpCapability: DewarpCapability? = null) : Parcelable, ViewItemInfo {
    /**
     * Not part of equals or hashCode. Two cameras can share an id and still differ, or be equal
     * and hold different ids.
     */
    override val id: Long

    /**
     * A camera as the camera list gives it: the user's privileges become the access flags.
     */
    constructor(
            cameraId: String,
            name: String,
            model: String?,
            manufacturer: String?,
            intStatus: Int,
            mediaProfiles: List<MediaProfile>,
            privileges: List<Privilege>) : this(
            cameraId = cameraId,
            name = name,
            model = model,
            manufacturer = manufacturer,
            intStatus = intStatus,
            mediaProfiles = mediaProfiles.toContentEqualsList(),
            hasLiveViewAccess = Privilege.LIVE in privileges,
            hasPlaybackViewAccess = Privilege.PLAYBACK in privileges,
            hasPtzAccess = Privilege.PTZ in privileges,
            hasSpeakPrivilege = Privilege.AUDIO_OUT_ACCESS in privileges,
            hasExportPrivilege = Privilege.EXPORT_ACCESS in privileges,
            hasSnapshotPrivilege = Privilege.SNAPSHOT_ACCESS in privileges)

    init {
        id = try {
            // Throws NumberFormatException when the short id is not numeric. That case falls
            // through to the hash-based id, which can collide with a real numeric id.
            AcsParseHelper.parseDeviceShortIdFromString(cameraId).toLong()
        } catch (e: NumberFormatException) {
            AxisLog.v("Failed to parse numeric camera id from: $cameraId")
            // The fallback id is this object's content hash, taken at construction, so it changes
            // with any field, systemDatabaseId included. A later setSystemDatabaseId never
            // recomputes it.
            this.hashCode().toLong()
        }
    }

    override val viewItemType: Int
        get() = ViewItemType.STREAM.ordinal

    /**
     * Set system database id
     * @param systemId the database id of the system associated with this camera.
     */
    var systemDatabaseId: Long
        get() = systemDbId
        set(systemId) {
            // Also pushed to every media profile and the dewarp capability, so they stay tied to the
            // same system.
            systemDbId = systemId

            for (profile in mediaProfiles) {
                profile.systemId = systemId
            }

            dewarpCapability?.systemDatabaseId = systemId
        }

    val shortCameraId: String
        get() = AcsParseHelper.parseDeviceShortIdFromString(cameraId)

    /**
     * @return the [CameraStatus] enum corresponding to the integer.
     */
    fun getStatus() = CameraStatus.parseCameraStatus(intStatus)

    /**
     * @return The users preferred quality level, or the fallback quality level.
     */
    fun getDefaultQualityLevel(system: SystemInfo): QualityLevel {
        val defaultQualityLevel = SharedPrefsHelper.getInstance().getDefaultStreamQuality()

        // Tries the stored preference, then MEDIUM, then LOW. If none of these has a supported
        // encoding, HIGH is returned without being checked.
        return when {
            isQualityLevelSupported(defaultQualityLevel, system) -> defaultQualityLevel
            isQualityLevelSupported(QualityLevel.MEDIUM, system) -> QualityLevel.MEDIUM
            isQualityLevelSupported(QualityLevel.LOW, system) -> QualityLevel.LOW
            else -> QualityLevel.HIGH
        }
    }

    /**
     * @return the video encoding for the user set default quality level.
     */
    fun getDefaultVideoEncoding(): VideoEncoding {
        // Returns the encoding of the first profile at the preferred level, without checking
        // whether the system supports it. Returns UNKNOWN when no profile has that level.
        val defaultQualityLevel = SharedPrefsHelper.getInstance().getDefaultStreamQuality()
        mediaProfiles.forEach {
            if (it.qualityLevel == defaultQualityLevel) {
                return it.videoEncoding
            }
        }
        return VideoEncoding.UNKNOWN
    }

    /**
     * @return true if the quality level is supported by this camera.
     */
    fun isQualityLevelSupported(qualityLevel: QualityLevel, system: SystemInfo): Boolean {
        // A level may have several profiles. It counts as supported if any one of them has a
        // supported encoding.
        mediaProfiles.forEach {
            if (it.qualityLevel == qualityLevel) {
                if (isVideoEncodingSupported(it.videoEncoding, system)) {
                    return true
                }
            }
        }

        return false
    }

    fun getMediaProfileAspect(qualityLevel: QualityLevel): Float {
        // Uses the first profile at that level. Falls back to 1 when none exists.
        return mediaProfiles
                .find { it.qualityLevel == qualityLevel }
                ?.aspect ?: 1f
    }

    /**
     * @return true if the videoEncoding is supported.
     */
    fun isVideoEncodingSupported(videoEncoding: VideoEncoding?, system: SystemInfo): Boolean {
        // A null or unrecognised encoding is unsupported. H265 additionally depends on the system.
        return when (videoEncoding) {
            VideoEncoding.H264 -> true
            VideoEncoding.H265 -> system.hasH265Support()
            else -> false
        }
    }

    /**
     * @return true if the camera status is connected.
     */
    val isStatusConnected: Boolean
        get() = CameraStatus.parseCameraStatus(intStatus) == CameraStatus.CONNECTED

    /**
     * @return true if the camera status is disconnected.
     */
    fun isStatusDisconnected(): Boolean {
        return CameraStatus.parseCameraStatus(intStatus) == CameraStatus.DISCONNECTED
    }

    /** The same as [isStatusDisconnected] (), for callers that read it as a property. */
    val isStatusDisconnected: Boolean
        @JvmName("isStatusDisconnectedValue") get() = isStatusDisconnected()

    /**
     * @return true if the camera status is unauthenticated.
     */
    fun isStatusUnauthenticated(): Boolean {
        return CameraStatus.parseCameraStatus(intStatus) == CameraStatus.UNAUTHENTICATED
    }

    /** The same as [isStatusUnauthenticated] (), for callers that read it as a property. */
    val isStatusUnauthenticated: Boolean
        @JvmName("isStatusUnauthenticatedValue") get() = isStatusUnauthenticated()

    /**
     * @return true if the camera has PTZ and the user has PTZ access.
     */
    fun hasPtzAccess(): Boolean {
        // An unknown (null) hasPtz counts as no PTZ, so the user's access flag alone is not
        // enough.
        return when (hasPtz) {
            true  -> hasPtzAccess
            else  -> false
        }
    }

    /**
     * @return true if the camera is a door station.
     */
    /** The same as [isDoorStation] (), for callers that read it as a property. */
    val isDoorStation: Boolean
        @JvmName("isDoorStationValue") get() = isDoorStation()

    fun isDoorStation(): Boolean {
        // Case-insensitive prefix match, with Locale.ROOT so the result does not depend on the
        // device language. A null model is never a door station.
        return model?.lowercase(Locale.ROOT)
                ?.let { cameraName ->
                    DOOR_STATION_PRENAMES.any { name ->
                        cameraName.startsWith(name)
                    }
                }
                ?: false
    }

    /**
     * @return true if the camera is a dewarp camera.
     */
    fun isDewarp() = dewarpCapability != null

    /** The same as [isDewarp] (), for callers that read it as a property. */
    val isDewarp: Boolean
        @JvmName("isDewarpValue") get() = isDewarp()

    /**
     * Returns only the name, so it is not a full dump like the data class default.
     */
    override fun toString(): String {
        return name
    }

    /**
     * No file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel field for field. Adding, removing or reordering
     * a field here without the same change there misaligns every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(systemDatabaseId)
        dest.writeString(cameraId)
        dest.writeString(name)
        dest.writeString(model)
        dest.writeString(manufacturer)
        dest.writeInt(intStatus)
        mediaProfiles.writeToParcel(dest, flags)
        dest.writeInt(if (hasLiveViewAccess) 1 else 0)
        dest.writeInt(if (hasPlaybackViewAccess) 1 else 0)
        dest.writeInt(if (hasPtzAccess) 1 else 0)
        dest.writeInt(if (hasSpeakPrivilege) 1 else 0)
        dest.writeInt(if (hasExportPrivilege) 1 else 0)
        dest.writeInt(if (hasSnapshotPrivilege) 1 else 0)

        // Nullable values are written as a presence flag followed by the value only when present.
        // Null writes just 0, true writes 1 then 1, and false writes 1 then 0.
        if (hasPtz == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (hasPtz!!) 1 else 0)
        }

        if (hasSpeaker == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (hasSpeaker!!) 1 else 0)
        }

        if (dewarpCapability == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dewarpCapability?.writeToParcel(dest, flags)
        }
    }

    /**
     * Compares mutable fields too (systemDatabaseId, hasPtz, hasSpeaker, dewarpCapability).
     * Changing one changes equality and the hash, so hash-based collections can stop finding a
     * stored camera.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Camera) return false

        if (systemDatabaseId != other.systemDatabaseId) return false
        if (cameraId != other.cameraId) return false
        if (name != other.name) return false
        if (model != other.model) return false
        if (manufacturer != other.manufacturer) return false
        if (intStatus != other.intStatus) return false
        if (mediaProfiles != other.mediaProfiles) return false
        if (hasLiveViewAccess != other.hasLiveViewAccess) return false
        if (hasPlaybackViewAccess != other.hasPlaybackViewAccess) return false
        if (hasPtzAccess != other.hasPtzAccess) return false
        if (hasSpeakPrivilege != other.hasSpeakPrivilege) return false
        if (hasExportPrivilege != other.hasExportPrivilege) return false
        if (hasSnapshotPrivilege != other.hasSnapshotPrivilege) return false
        if (hasPtz != other.hasPtz) return false
        if (hasSpeaker != other.hasSpeaker) return false
        if (dewarpCapability != other.dewarpCapability) return false

        return true
    }

    /**
     * Must use the same fields as equals. The init block also calls this, for the fallback id.
     */
    override fun hashCode(): Int {
        var result = systemDatabaseId.hashCode()
        result = 31 * result + cameraId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (manufacturer?.hashCode() ?: 0)
        result = 31 * result + intStatus.hashCode()
        result = 31 * result + mediaProfiles.hashCode()
        result = 31 * result + hasLiveViewAccess.hashCode()
        result = 31 * result + hasPlaybackViewAccess.hashCode()
        result = 31 * result + hasPtzAccess.hashCode()
        result = 31 * result + hasSpeakPrivilege.hashCode()
        result = 31 * result + hasExportPrivilege.hashCode()
        result = 31 * result + hasSnapshotPrivilege.hashCode()
        result = 31 * result + (hasPtz?.hashCode() ?: 0)
        result = 31 * result + (hasSpeaker?.hashCode() ?: 0)
        result = 31 * result + (dewarpCapability?.hashCode() ?: 0)

        return result
    }

    companion object {
        /**
         * CREATOR for creating Objects from Parcels.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Camera> {
            override fun createFromParcel(parcel: Parcel): Camera {
                // Reads in exactly the order writeToParcel writes. Each nullable field reads its
                // flag first and reads a value only when the flag is nonzero.
                return Camera(
                        systemDbId = parcel.readLong(),
                        cameraId = parcel.readString()!!,
                        name = parcel.readString()!!,
                        model = parcel.readString(),
                        manufacturer = parcel.readString(),
                        intStatus = parcel.readInt(),
                        mediaProfiles = parcelableCreator<ContentEqualsList<MediaProfile>>().createFromParcel(parcel),
                        hasLiveViewAccess = parcel.readInt() != 0,
                        hasPlaybackViewAccess = parcel.readInt() != 0,
                        hasPtzAccess = parcel.readInt() != 0,
                        hasSpeakPrivilege = parcel.readInt() != 0,
                        hasExportPrivilege = parcel.readInt() != 0,
                        hasSnapshotPrivilege = parcel.readInt() != 0,
                        hasPtz =
                            if (parcel.readInt() != 0)
                                parcel.readInt() != 0
                            else
                                null,
                        hasSpeaker =
                            if (parcel.readInt() != 0)
                                parcel.readInt() != 0
                            else
                                null,
                        dewarpCapability =
                            if (parcel.readInt() != 0)
                                DewarpCapability.CREATOR.createFromParcel(parcel)
                            else
                                null
                )
            }

            override fun newArray(size: Int): Array<Camera?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Default until setSystemDatabaseId is called.
         */
        const val NO_SYSTEM_ID: Long = -1

        private val DOOR_STATION_PRENAMES = arrayListOf(
                "axis a8",
                "axis i8",
                "2n ip vario",
                "2n ip verso",
                "2n ip solo",
                "2n ip force",
                "2n ip safety",
                "2n ip base",
                "2n ip video kit"
        )
    }
}
