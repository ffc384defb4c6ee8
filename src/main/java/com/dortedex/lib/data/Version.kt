package com.dortedex.lib.data

import android.os.Parcel
import android.os.Parcelable

import com.dortedex.lib.log.AxisLog

import java.io.Serializable
import java.util.IllegalFormatException
import java.util.UnknownFormatConversionException

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * This class is used to describe and read different versions of apps.
 */
open class Version(val major: Int, val minor: Int, val patch: Int = 0, val release: Int = 0,
                   val prefix: String = ""):
    Comparable<Version>, Parcelable, Serializable {
    companion object {
        /**
         * This val serves as the parcelable creator
         */
        @JvmField val CREATOR = object: Parcelable.Creator<Version> {

            override fun createFromParcel(parcel: Parcel): Version {
                // The read order must match the write order in writeToParcel: major, minor, patch,
                // release, prefix.
                return Version(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
                    parcel.readString())
            }

            override fun newArray(size: Int): Array<Version?> {
                return arrayOfNulls(size)
            }

        }

        @JvmField val UNKNOWN_VERSION = UnknownVersion.VERSION

        @JvmField val ZERO_VERSION = Version(0, 0)

        /**
         * Example: "1.2.3-rc4" gives major 1, minor 2, patch 3, release 4, and "release-2.5" gives
         * prefix "release" with 2.5.0. The prefix group is greedy, so "a-b-1.2" has prefix "a-b".
         */
        private val VERSION_PATTERN = "(?:(.*)-)?(\\d+)\\.(\\d+)(?:\\.?(\\d+)?(?:[.-].*?(\\d+))?)?.*".toPattern()

        /**
         * Parse a Version from a string according to the following regex: `(?:(.*)-)?(\d+)\.(\d+)(?:\.?(\d+)?(?:[.-].*?(\d+))?)?.*`
         * ```
         * +---------+ +---------+  +---------+   +---------+    +---------+
         * |  (.*)-  | |  (\d+)  |  |  (\d+)  |   |  (\d+)  |    |  (\d+)  |
         * |  PREFIX | | MAJOR.  |  | MINOR.  |   |   PATCH | OR | RELEASE |
         * +---------+ +---------+  +---------+   +---------+    +---------+
         * ```
         *
         *  @param version The complete version string that should be parsed, e.g. release-2.5 or 1.0.0
         *  @throws IllegalFormatException If the string could not be parsed as a version
         *  @return The created version instance
         */
        @Throws(IllegalFormatException::class)
        @JvmStatic
        fun fromString(version: String): Version {
            val matcher = VERSION_PATTERN.matcher(version)
            if (!matcher.matches()) {
                // UnknownFormatConversionException is an IllegalFormatException, which is what
                // fromStringAllowUnknownVersion catches.
                throw UnknownFormatConversionException("String could not be parsed to a Version: $version")
            }

            val prefix = matcher.group(1) ?: ""
            // Groups 2 and 3 are always present after a match. A digit run too large for Int makes
            // parseInt throw NumberFormatException instead.
            val major = matcher.group(2).let(Integer::parseInt)
            val minor = matcher.group(3).let(Integer::parseInt)
            val patch = matcher.group(4)?.let(Integer::parseInt) ?: 0
            val release = matcher.group(5)?.let(Integer::parseInt) ?: 0

            return Version(major, minor, patch, release, prefix)
        }

        /**
         * Wraps [fromString] into a nullsafe and non-throwing function that returns [UNKNOWN_VERSION] if the string is
         * null or malformed.
         *
         * @param version The string to parse as a version
         * @return The created version instance or [UNKNOWN_VERSION]
         */
        @JvmStatic
        fun fromStringAllowUnknownVersion(version: String?): Version {
            return try {
                // Null yields UNKNOWN_VERSION without logging; only malformed text is logged.
                return version?.let(this::fromString) ?: UNKNOWN_VERSION
            } catch (t: IllegalFormatException) {
                AxisLog.d("The string version: $version is considered to be an unknown version.")
                UNKNOWN_VERSION
            } catch (t: NumberFormatException) {
                AxisLog.d("The string version: $version is considered to be an unknown version.")
                UNKNOWN_VERSION
            }
        }
    }

    open val asString = "${if (prefix.isEmpty()) "" else "$prefix-"}$major.$minor.$patch" +
            ".$release".takeUnless { release == 0 }.orEmpty()

    constructor(major: Int, minor: Int): this(major, minor, 0, 0, "")

    constructor(major: Int, minor: Int, patch: Int): this(major, minor, patch, 0, "")

    constructor(major: Int, minor: Int, patch: Int, release: Int): this(major, minor, patch, release, "")

    /**
     * Checks if this version is larger or equal to another version.
     */
    fun isGreaterThanOrEqual(otherVersion: Version): Boolean = this >= otherVersion

    /**
     * Check whether another version has the same major version number as this one.
     */
    fun hasSameMajor(otherVersion: Version) = major == otherVersion.major

    /**
     * Compares this version with another, the prefixes need to match.
     *
     * @return `null` if both versions don't contain the same prefix, values `< 0` if this version is smaller, `> 0` if
     * it is greater and `0` if both are equal.
     */
    fun compareToWithPrefix(otherVersion: Version): Int? {
        return if (this.prefix != otherVersion.prefix) null else compareTo(otherVersion)
    }

    /**
     * Compares this version with another.
     *
     * The following checks are made in this order:
     * 1. If other is the unknown version, -1 is returned.
     * 2. If this version has no prefix and other has one, -1 is returned.
     * 3. If this version has a prefix and other has none, 1 is returned.
     * 4. Otherwise the major, minor, patch and release versions are compared in this order and the difference of the
     *    first differing one is returned.
     *
     * @return values `< 0` if this version is smaller, `> 0` if it is greater and `0` if both are equal.
     */
    override fun compareTo(other: Version): Int = when {
        // The unknown version sorts above every other version, prefixed ones too.
        other is UnknownVersion -> -1
        // The prefix only decides between prefixed and unprefixed versions: any unprefixed
        // version, even 9.0, is below beta-1.0. Two different prefixes are compared by numbers
        // alone; compareToWithPrefix returns null for that case.
        this.prefix.isEmpty() && other.prefix.isNotEmpty() -> -1
        this.prefix.isNotEmpty() && other.prefix.isEmpty() -> 1
        // This returns the difference, not just -1, 0 or 1: comparing 1.7 with 1.2 gives 5.
        major != other.major -> major - other.major
        minor != other.minor -> minor - other.minor
        patch != other.patch -> patch - other.patch
        else -> release - other.release
    }

    override fun toString() = "Version(major=$major, minor=$minor, patch=$patch, " +
            "release=$release, prefix='$prefix')"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes keeps a Version from ever equalling an UnknownVersion with the same
        // fields.
        if (other?.javaClass != javaClass) return false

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

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(major)
        out.writeInt(minor)
        out.writeInt(patch)
        out.writeInt(release)
        out.writeString(prefix)
    }

}
