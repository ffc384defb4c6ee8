/*
 * Carries a name and a camera id string through an Android Parcel, written name first and cameraId
 * second, and read back by Creator in that same order.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable

data class VideoSourceParameters(
    var name: String,
    var cameraId: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoSourceParameters> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(name)
        writeString(cameraId)
    }

    class Creator : Parcelable.Creator<VideoSourceParameters> {
        override fun createFromParcel(parcel: Parcel): VideoSourceParameters {
            // Both properties are non-null, so a null string read from the parcel throws here
            // rather than building a partial object.
            return VideoSourceParameters(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<VideoSourceParameters?> {
            return arrayOfNulls(size)
        }
    }
}
