/*
 * Carries a web page's id, name and URL between Android components as a Parcelable; writeToParcel
 * and the Creator must handle the three strings in the same order.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable

data class ProxyWebPageParameters(
    var webPageId: String,
    var name: String,
    var url: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(webPageId)
            writeString(name)
            writeString(url)
        }
    }

    class Creator : Parcelable.Creator<ProxyWebPageParameters> {
        /**
         * Reads fields in write order; each non-null assertion throws if the parcel yields a null
         * string.
         */
        override fun createFromParcel(parcel: Parcel): ProxyWebPageParameters {
            return ProxyWebPageParameters(
                webPageId = parcel.readString()!!,
                name = parcel.readString()!!,
                url = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ProxyWebPageParameters?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProxyWebPageParameters> = Creator()
    }
}
