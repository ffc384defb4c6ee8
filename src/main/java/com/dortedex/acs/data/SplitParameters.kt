/*
 * Carries a named split setup with optional column and row counts and an optional list of
 * LayoutItem entries, and converts it to and from a Parcel. The name comes first and must not be
 * null when read back. The counts use a 1/0 presence flag. The list writes a flag, its size, then
 * each item through LayoutItem's own writeToParcel.
 */
package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable

data class SplitParameters(
	var name: String,
	var columnCount: Int? = null,
	var rowCount: Int? = null,
	var layoutItems: List<LayoutItem>? = null
) : Parcelable {
	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<SplitParameters> {
			override fun createFromParcel(parcel: Parcel): SplitParameters {
				return SplitParameters(
					parcel.readString()!!,
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					run {
						if (parcel.readInt() == 0) null
						else {
							// The size follows the presence flag. For example, a two-item list is
							// stored as 1, 2, then both items in order.
							val size = parcel.readInt()
							ArrayList<LayoutItem>(size).apply {
								repeat(size) {
									add(LayoutItem.CREATOR.createFromParcel(parcel))
								}
							}
						}
					}
				)
			}

			override fun newArray(size: Int): Array<SplitParameters?> {
				return arrayOfNulls(size)
			}
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(name)
		columnCount?.let {
			dest.writeInt(1)
			dest.writeInt(it)
		} ?: dest.writeInt(0)

		rowCount?.let {
			dest.writeInt(1)
			dest.writeInt(it)
		} ?: dest.writeInt(0)

		layoutItems?.let {
			dest.writeInt(1)
			dest.writeInt(it.size)
			it.forEach { item ->
				item.writeToParcel(dest, flags)
			}
		} ?: dest.writeInt(0)
	}
}
