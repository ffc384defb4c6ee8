/*
 * Holds camera lens distortion values and a tilt orientation code used to dewarp a stream,
 * readable from JSON through kotlinx.serialization and passable between Android components as a
 * Parcelable. The raw tilt integer stays private and is only exposed after being resolved to the
 * enum, and both equality and hashing work on that resolved value. Parceling writes the five lens
 * doubles followed by the tilt integer, and the creators read them back in exactly that order.
 */
package com.dortedex.lib.streaming.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DewarpInfo data class containing basic parameters for dewarping the stream
 * obtained from the camera.
 */
@Serializable
data class DewarpInfo(@SerialName("LensParameters") val lensParameters: LensParameters,
                      @SerialName("TiltOrientation") private val tiltOrientation: Int): Parcelable {
    /**
     * Parameters of the camera lens used to dewarp the image of the camera.
     */
    @Serializable
    data class LensParameters(@SerialName("RadialDistortionX") val radialDistortionX: Double,
                              @SerialName("RadialDistortionY") val radialDistortionY: Double,
                              @SerialName("RadialDistortionZ") val radialDistortionZ: Double,
                              @SerialName("OpticalCenterX") val opticalCenterX: Double,
                              @SerialName("OpticalCenterY") val opticalCenterY: Double) : Parcelable {
        override fun describeContents() = 0

        /**
         * This field order is the parcel format: Creator.createFromParcel reads the doubles by
         * position, so reordering either side mixes up the values.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeDouble(radialDistortionX)
            dest.writeDouble(radialDistortionY)
            dest.writeDouble(radialDistortionZ)
            dest.writeDouble(opticalCenterX)
            dest.writeDouble(opticalCenterY)
        }

        class Creator : Parcelable.Creator<LensParameters> {
            override fun createFromParcel(parcel: Parcel) = LensParameters(parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<LensParameters>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LensParameters> = Creator()
        }
    }

    /**
     * Tilt orientation parameters of the camera used when dewarping.
     */
    enum class TiltOrientation(val value: Int) {
        NOT_APPLICABLE(-1),
        CEILING(-90),
        DESK(90),
        WALL(0);

        companion object {
            /**
             * Accepts either an ordinal or a degree value: 1 or -90 give CEILING, 2 or 90 give
             * DESK, 3 or 0 give WALL, and anything else, such as -1 or 45, gives NOT_APPLICABLE.
             */
            fun from(tiltOrientation: Int): TiltOrientation {
                return when(tiltOrientation) {
                    CEILING.ordinal, CEILING.value -> CEILING
                    DESK.ordinal, DESK.value -> DESK
                    WALL.ordinal, WALL.value -> WALL
                    else -> NOT_APPLICABLE
                }
            }
        }
    }

    fun getTiltOrientation(): TiltOrientation {
        return TiltOrientation.from(tiltOrientation)
    }

    // Equality uses the lens parameter values and the resolved tilt orientation.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as DewarpInfo
        // Comparing resolved orientations makes raw tilt values 1 and -90 equal, since both
        // resolve to CEILING.
        return lensParameters.radialDistortionX == other.lensParameters.radialDistortionX &&
                lensParameters.radialDistortionY == other.lensParameters.radialDistortionY &&
                lensParameters.radialDistortionZ == other.lensParameters.radialDistortionZ &&
                lensParameters.opticalCenterX == other.lensParameters.opticalCenterX &&
                lensParameters.opticalCenterY == other.lensParameters.opticalCenterY &&
                getTiltOrientation() == other.getTiltOrientation()
    }

    override fun hashCode(): Int {
        // Each double is truncated toward zero, so 0.2 and 0.9 both add 0; equal objects still
        // hash equally because only values that equals compares are used.
        var result = 31 + lensParameters.radialDistortionY.toInt()
        result = 31 * result + lensParameters.radialDistortionZ.toInt()
        result = 31 * result + lensParameters.opticalCenterX.toInt()
        result = 31 * result + lensParameters.opticalCenterY.toInt()
        // Using the ordinal of the resolved enum keeps the hash consistent with equals, for
        // example raw 90 and 2 both add DESK's ordinal 2.
        result = 31 * result + getTiltOrientation().ordinal
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        lensParameters.writeToParcel(dest, flags)
        // The raw integer, not the resolved enum, is written, so a round trip keeps the original
        // code.
        dest.writeInt(tiltOrientation)
    }

    class Creator : Parcelable.Creator<DewarpInfo> {
        /**
         * Lens parameters must be read first, consuming five doubles, before the tilt integer.
         */
        override fun createFromParcel(parcel: Parcel) = DewarpInfo(LensParameters.CREATOR.createFromParcel(parcel), parcel.readInt())
        override fun newArray(size: Int) = arrayOfNulls<DewarpInfo>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DewarpInfo> = Creator()
    }
}
