/*
 * Holds a width and height pair that can be passed through an Android Parcel. writeToParcel writes
 * width then height as ints, and Creator reads them back in that order, so both sides must change
 * together.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable

data class VideoResolution(
    val width: Int,
    val height: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoResolution> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(width)
        writeInt(height)
    }

    class Creator : Parcelable.Creator<VideoResolution> {
        override fun createFromParcel(parcel: Parcel): VideoResolution {
            // Kotlin evaluates arguments left to right, so the first int read becomes width,
            // matching the write order.
            return VideoResolution(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<VideoResolution?> {
            return arrayOfNulls(size)
        }
    }
}
