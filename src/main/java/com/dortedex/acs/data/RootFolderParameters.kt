/*
 * Packs a root folder's name and optional list of layout items into a Parcel and back.
 * writeToParcel writes the name, then a 0/1 flag for whether the list exists, then the count and
 * each item; the Creator must read them in exactly that order.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable

data class RootFolderParameters(
    var name: String,
    var layoutItems: MutableList<LayoutItem>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(name)
            // The flag lets a null list come back as null rather than as an empty list.
            if (layoutItems == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(layoutItems!!.size)
                layoutItems!!.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
        }
    }

    class Creator : Parcelable.Creator<RootFolderParameters> {
        override fun createFromParcel(parcel: Parcel): RootFolderParameters {
            return RootFolderParameters(
                name = parcel.readString()!!,
                layoutItems = if (parcel.readInt() == 0) {
                    null
                } else {
                    val items = mutableListOf<LayoutItem>()
                    val itemCount = parcel.readInt()
                    // A count of 0 gives the empty range 0..-1, so an empty list is rebuilt.
                    for (i in 0..(itemCount - 1)) {
                        items.add(LayoutItem.CREATOR.createFromParcel(parcel)!!)
                    }
                    items
                }
            )
        }

        override fun newArray(size: Int): Array<RootFolderParameters?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RootFolderParameters> = Creator()
    }
}
