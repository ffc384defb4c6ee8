/*
 * Holds a folder's name and optional layout items, and carries them through an Android Parcel.
 * Each item is written with LayoutItem's own parceling and read back in the same order.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable

data class FolderParameters(
        var name: String,
        var layoutItems: List<LayoutItem>? = null
): Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // A leading 0 or 1 flag keeps null apart from an empty list: null writes only 0, while an
        // empty list writes 1 and then size 0.
        if (layoutItems == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(layoutItems!!.size)
            layoutItems!!.forEach { it.writeToParcel(dest, flags) }
        }
    }

    companion object CREATOR : Parcelable.Creator<FolderParameters> {
        override fun createFromParcel(parcel: Parcel): FolderParameters {
            val name = parcel.readString()!!
            val layoutItems = if (parcel.readInt() == 0) null
            else ArrayList<LayoutItem>().apply {
                // Reads the count written by writeToParcel, then that many items, each consuming
                // its own bytes from the parcel in turn.
                repeat(parcel.readInt()) { add(LayoutItem.createFromParcel(parcel))}
            }
            return FolderParameters(name, layoutItems)
        }

        override fun newArray(size: Int): Array<FolderParameters?> {
            return arrayOfNulls(size)
        }
    }
}
