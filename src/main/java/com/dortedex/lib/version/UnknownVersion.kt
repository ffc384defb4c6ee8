/*
 * Represents a version that could not be determined. It compares equal only to itself and above
 * every other version, and everyone shares one instance.
 */
package com.dortedex.lib.version

import android.os.Parcel

class UnknownVersion private constructor() : Version(major = Int.MAX_VALUE, minor = Int.MAX_VALUE, patch = Int.MAX_VALUE) {
    override val asString = "Unknown version"
    override fun toString() =
        "Version(Unknown)"

    override fun compareTo(other: Version) =
        if (other is UnknownVersion) {
            0
        } else {
            1
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    companion object {
        val VERSION = UnknownVersion()
    }
}
