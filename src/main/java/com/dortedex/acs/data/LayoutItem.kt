/*
 * Describes one layout entry with an id, an optional view id, a view type and optional split
 * parameters. These are written to a parcel in a fixed order, and createFromParcel reads them back
 * positionally into the constructor.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable

data class LayoutItem(
        val layoutItemId: String,
        var viewId: String? = null,
        val viewType: String,
        var splitLayoutParameters: SplitLayoutParameters? = null
): Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(layoutItemId)
                // viewId may be null; writeString accepts null and readString returns it as null,
                // so no flag is needed here, unlike splitLayoutParameters.
                dest.writeString(viewId)
                dest.writeString(viewType)
                if (splitLayoutParameters == null) dest.writeInt(0)
                else {
                        dest.writeInt(1)
                        splitLayoutParameters!!.writeToParcel(dest, flags)
                }
        }

        companion object CREATOR: Parcelable.Creator<LayoutItem> {
                override fun createFromParcel(parcel: Parcel): LayoutItem {
                        return LayoutItem(
                                parcel.readString()!!,
                                parcel.readString(),
                                parcel.readString()!!,
                                if (parcel.readInt() == 0) null
                                else SplitLayoutParameters.CREATOR.createFromParcel(parcel)
                        )
                }

                override fun newArray(size: Int): Array<LayoutItem?> {
                        return arrayOfNulls(size)
                }
        }
}
