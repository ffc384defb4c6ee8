/*
 * Models a version as major, minor, patch and release numbers plus an optional prefix, parsed from
 * text by fromString and rendered back by asString. Ordering is numeric field by field, except
 * that any prefixed version ranks above any unprefixed one, and UnknownVersion above all.
 * Equality and hashing also require the
 * same prefix and exact class. Instances are parceled by writing the five fields in a fixed order
 * that CREATOR reads back in the same order. Null or unparseable text can be mapped to the shared
 * UnknownVersion instead of throwing.
 */
package com.dortedex.lib.version

import android.os.Parcel
import android.os.Parcelable
import com.dortedex.lib.log.AxisLog
import java.io.Serializable
import java.util.IllegalFormatException
import java.util.UnknownFormatConversionException
import java.util.regex.Pattern

/*
 * Provides a generic class for handling version numbering where a major
 * number, minor number and an optional patch number provides a version
 * number. The format is <major>.<minor>.<patch>.<release> where only
 * the major and minor numbers are manadatory. Release and patch are both
 * optional but only release can be given if patch also is given.
 *
 * Version.ZERO_VERSION can be used for comparison to check if a version
 * was found at all.
 */
open class Version @JvmOverloads constructor(val major: Int,
                   val minor: Int,
                   val patch: Int = 0,
                   val release: Int = 0,
                   val prefix: String = ""
) : Comparable<Version>, Parcelable, Serializable {
    fun isGreaterThanOrEqual(otherVersion: Version) = compareTo(otherVersion) >= 0

    fun hasSameMajor(otherVersion: Version) = major == otherVersion.major

    /**
     * Returns null when the prefixes differ; with equal prefixes compareTo sees no prefix
     * difference, so the result depends only on the numbers.
     */
    fun compareToWithPrefix(otherVersion: Version): Int? =
        if (prefix != otherVersion.prefix) {
            null
        } else {
            compareTo(otherVersion)
        }

    override fun compareTo(other: Version): Int {
        // The unknown version sorts above every other version, prefixed ones too.
        if (other is UnknownVersion) return -1
        // A version with a prefix is considered greater than one without a prefix.
        if (prefix.isEmpty() && other.prefix.isNotEmpty()) return -1
        if (prefix.isNotEmpty() && other.prefix.isEmpty()) return 1

        // The prefixes can differ. Ignore them for the comparison.
        if (major != other.major) return major - other.major
        if (minor != other.minor) return minor - other.minor
        if (patch != other.patch) return patch - other.patch

        return release - other.release
    }

    override fun toString(): String {
        return "Version"+
                "(major=$major, " +
                 "minor=$minor, " +
                 "patch=$patch, " +
                 "release=$release, " +
                 "prefix='$prefix')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass such as UnknownVersion never equals a plain
        // Version.
        if (javaClass != other?.javaClass) return false

        other as Version

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false
        if (release != other.release) return false
        if (prefix != other.prefix) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        result = 31 * result + release
        result = 31 * result + prefix.hashCode()
        return result
    }

    open val asString =
        "${if (prefix.isEmpty()) "" else "$prefix-"}$major.$minor.$patch${if (release != 0) ".$release" else ""}"

    override fun describeContents() = 0
    /**
     * The write order here must match the read order in CREATOR below.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(major)
        dest.writeInt(minor)
        dest.writeInt(patch)
        dest.writeInt(release)
        dest.writeString(prefix)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Version> {
            override fun createFromParcel(parcel: Parcel) =
                Version(
                    major = parcel.readInt(),
                    minor = parcel.readInt(),
                    patch = parcel.readInt(),
                    release = parcel.readInt(),
                    prefix = parcel.readString()!!
                )

            override fun newArray(size: Int) = arrayOfNulls<Version?>(size)
        }

        /**
         * Group 1 is an optional prefix ending in a dash, groups 2 and 3 are major and minor,
         * group 4 is an optional patch and group 5 is the first digit run after a later dot or
         * dash; trailing text is ignored.
         */
        private val VERSION_PATTERN = Pattern.compile("(?:(.*)-)?(\\d+)\\.(\\d+)(?:\\.?(\\d+)?(?:[.-].*?(\\d+))?)?.*")

        @JvmStatic
        @Throws(IllegalFormatException::class)
        fun fromString(version: String): Version {
            with(VERSION_PATTERN.matcher(version)) {
                if (!matches()) {
                    throw UnknownFormatConversionException("String could not be parsed to a Version: $version")
                } else {
                    return Version(
                        prefix = group(1) ?: "",
                        major = group(2).toInt(),
                        minor = group(3).toInt(),
                        patch = group(4)?.toInt() ?: 0,
                        release = group(5)?.toInt() ?: 0
                    )
                }
            }
        }

        /**
         * Converts a version string to a Version object when possible. If it
         * can't be parsed as a version it will be set to the UnknownVersion.
         */
        @JvmStatic
        fun fromStringAllowUnknownVersion(version: String?): Version {
            if (version == null) return UnknownVersion.VERSION

            // The UnknownFormatConversionException thrown by fromString is an
            // IllegalFormatException, so unmatched text lands in this catch.
            return try {
                fromString(version)
            } catch (ex: IllegalFormatException) {
                AxisLog.d("The string version: $version is considered to be an unknown version.")
                UnknownVersion.VERSION
            } catch (ex: NumberFormatException) {
                AxisLog.d("The string version: $version is considered to be an unknown version.")
                UnknownVersion.VERSION
            }
        }

        @JvmField
        val UNKNOWN_VERSION = UnknownVersion.VERSION
        /**
         * With all numbers zero and no prefix, it compares at or below any parsed version that has
         * no prefix.
         */
        @JvmField
        val ZERO_VERSION = Version(0,0)
    }
}
