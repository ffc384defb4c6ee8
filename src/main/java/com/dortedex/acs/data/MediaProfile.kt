/*
 * Models a camera media profile with quality, frame rate, resolution and encoding, keeping quality
 * and encoding as raw ints that getters turn into enums. It converts to a database entity with
 * toDbEntity and back with from, and to and from a Parcel. The write order in writeToParcel must
 * match the read order in createFromParcel. An unparseable or missing resolution falls back to 640
 * by 360.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable
import com.dortedex.acs.database.mediaprofile.MediaProfileEntity
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.data.ResolutionUtils

/**
 * Represents a media profile.
 *
 * @property systemId An id for the media profile, used for identification in the
 * [ACS Database][com.dortedex.acs.database.ACSDatabase].
 */
data class MediaProfile(
        var systemId: Long = NO_SYSTEM_ID,
        var cameraId: String?,
        var intQualityLevel: Int,
        var frameRate: Int,
        var resolution: VideoResolution,
        var intVideoEncoding: Int
) : Parcelable {
    /**
     * Builds a profile from a resolution string, which goes through parseResolution, and leaves
     * systemId at NO_SYSTEM_ID, which is -1.
     */
    constructor(
            cameraId: String?,
            qualityLevel: Int,
            frameRate: Int,
            stringResolution: String,
            videoEncoding: Int
    ): this(
            cameraId = cameraId,
            intQualityLevel = qualityLevel,
            frameRate = frameRate,
            resolution = parseResolution(stringResolution),
            intVideoEncoding = videoEncoding
    )

    /**
     * Recomputed on every access from intQualityLevel, so changing that int changes this value.
     */
    val qualityLevel: QualityLevel
        get() = QualityLevel.parseQualityLevel(intQualityLevel)

    val videoEncoding: VideoEncoding
        get() = parseVideoEncoding(intVideoEncoding)

    /**
     * Width over height as a float; for example, 1920 by 1080 gives about 1.78, and a zero height
     * gives Infinity or NaN rather than an exception.
     */
    val aspect: Float
        get() = resolution.width.toFloat() / resolution.height

    fun toDbEntity(): MediaProfileEntity {
        return MediaProfileEntity(
                systemId,
                cameraId,
                intQualityLevel,
                intVideoEncoding,
                frameRate,
                resolution.width,
                resolution.height
        )
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(systemId)
        dest.writeString(cameraId)
        dest.writeInt(intQualityLevel)
        dest.writeInt(frameRate)
        // The resolution writes itself in the middle of the stream, so createFromParcel must call
        // VideoResolution's creator at the same position.
        resolution.writeToParcel(dest, flags)
        dest.writeInt(intVideoEncoding)
    }

    companion object CREATOR: Parcelable.Creator<MediaProfile> {
        private const val NO_SYSTEM_ID: Long = -1
        private const val FALLBACK_WIDTH = 640
        private const val FALLBACK_HEIGHT = 360
        const val DEFAULT_ASPECT = 1f

        override fun createFromParcel(parcel: Parcel): MediaProfile {
            return MediaProfile(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    VideoResolution.CREATOR.createFromParcel(parcel),
                    parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MediaProfile?> {
            return arrayOfNulls(size)
        }

        private fun parseVideoEncoding(videoEncoding: Int): VideoEncoding {
            // Any integer other than 1, 2 or 3, including 0 and negatives, maps to UNKNOWN.
            return when (videoEncoding) {
                1 -> VideoEncoding.H264
                2 -> VideoEncoding.MJPEG
                3 -> VideoEncoding.H265
                else -> VideoEncoding.UNKNOWN
            }
        }

        private fun parseResolution(resolution: String): VideoResolution {
            val parsedResolution = ResolutionUtils.parseResolution(resolution, "pal")
            // A null result from the library parse logs a warning and uses the fallback size
            // instead of throwing.
            return if (parsedResolution == null) {
                AxisLog.w("Could not parse resolution [$resolution], using fallback width and height.")
                VideoResolution(FALLBACK_WIDTH, FALLBACK_HEIGHT)
            } else {
                VideoResolution(parsedResolution.width, parsedResolution.height)
            }
        }

        fun from(mediaProfileEntity: MediaProfileEntity): MediaProfile {
            // Every nullable entity column gets a default: unknown quality and encoding, frame
            // rate 0, and the fallback width and height, chosen separately for each dimension.
            return MediaProfile(
                    systemId = mediaProfileEntity.systemId,
                    cameraId = mediaProfileEntity.cameraId,
                    intQualityLevel = mediaProfileEntity.qualityLevel ?: QualityLevel.UNKNOWN.value,
                    frameRate = mediaProfileEntity.fps ?: 0,
                    resolution = VideoResolution(
                            mediaProfileEntity.resolutionWidth ?: FALLBACK_WIDTH,
                            mediaProfileEntity.resolutionHeight ?: FALLBACK_HEIGHT
                    ),
                    intVideoEncoding = mediaProfileEntity.videoEncoding ?: VideoEncoding.UNKNOWN.ordinal
            )
        }
    }
}
