/*
 * Carries one recording span of a camera, from startMillis to endMillis, across an intent as a
 * Parcelable. writeToParcel and Creator must read and write the fields in the same order.
 */
package com.dortedex.acs.video.playback.export

import android.os.Parcel
import android.os.Parcelable

data class ExportRecordingEvent(
    val camera: String,
    val startMillis: Long,
    val endMillis: Long,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Order is camera, then start, then end, and createFromParcel reads them back in exactly this
     * sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(camera)
        writeLong(startMillis)
        writeLong(endMillis)
    }

    class Creator : Parcelable.Creator<ExportRecordingEvent> {
        override fun createFromParcel(parcel: Parcel): ExportRecordingEvent =
            parcel.run {
                // camera is non-null when written, so the read string is expected to be present.
                ExportRecordingEvent(readString()!!, readLong(), readLong())
            }

        override fun newArray(size: Int): Array<ExportRecordingEvent?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExportRecordingEvent> = Creator()
    }
}
