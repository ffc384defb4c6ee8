/*
 * Holds optional grid position and size values plus a quality string, and converts them to and
 * from an Android Parcel. Each nullable Int is written as a presence flag (1 or 0), followed by
 * the value only when present. writeToParcel and CREATOR must therefore keep the same field order.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable

data class SplitLayoutParameters(
	var column: Int? = null,
	var width: Int? = null,
	var row: Int? = null,
	var height: Int? = null,
	var qualityLevel: String? = null
) : Parcelable {
	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<SplitLayoutParameters> {
			override fun createFromParcel(parcel: Parcel): SplitLayoutParameters {
				// Reads column, width, row, height, then qualityLevel. For example, a null width
				// uses only one int (its 0 flag), so the next read is the flag for row.
				return SplitLayoutParameters(
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					parcel.readString()
				)
			}

			override fun newArray(size: Int): Array<SplitLayoutParameters?> {
				return arrayOfNulls(size)
			}
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		column?.let {
			dest.writeInt(1)
			dest.writeInt(it)
		} ?: dest.writeInt(0)

		width?.let {
			dest.writeInt(1)
			dest.writeInt(it)
		} ?: dest.writeInt(0)

		row?.let {
			dest.writeInt(1)
			dest.writeInt(it)
		} ?: dest.writeInt(0)

		height?.let {
			dest.writeInt(1)
			dest.writeInt(it)
		} ?: dest.writeInt(0)

		dest.writeString(qualityLevel)
	}
}
