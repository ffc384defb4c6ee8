package com.dortedex.lib.data

import android.os.Parcel

class UnknownVersion private constructor(): Version(Int.MAX_VALUE,
    Int.MAX_VALUE, Int.MAX_VALUE, 0, "") {
    companion object {
        val VERSION = UnknownVersion()
    }

    override val asString: String = "Unknown version"

    /**
     * Unknown sorts above every other version and is equal only to itself, so isGreaterThanOrEqual
     * called on it is true against any version.
     */
    override fun compareTo(otherVersion: Version): Int {
        return if (otherVersion is UnknownVersion) {
            // Intentionally marking it as "equal" when both versions are unknown.
            0
        } else {
            1
        }
    }

    override fun toString(): String {
        return "Version(Unknown)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as any Version, so that Version.CREATOR reads back exactly what is written.
        super.writeToParcel(parcel, flags)
    }

}
