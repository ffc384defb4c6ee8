package com.dortedex.acs.common

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

fun <T> Collection<T>.toContentEqualsList() =
    ContentEqualsList<T>(this)

/**
 * List whose `equals` and `hashCode` compare the contents regardless of their order,
 *   so the order in which items were added does not matter.
 */
@Parcelize
class ContentEqualsList<T>(
    private val initialItems: @RawValue Collection<T> = emptyList()
) : ArrayList<T>(initialItems), Parcelable {

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // Only another ContentEqualsList can be equal, never a plain List with the same items.
        if (other !is ContentEqualsList<*>) {
            return false
        }

        if (size != other.size) {
            return false
        }

        return (this.groupingBy { it }.eachCount() == other.groupingBy { it }.eachCount())
    }

    override fun hashCode(): Int {
        var result = 1
        // Hashing the hash-ordered copy keeps the result independent of insertion order; null
        // items add 0.
        for (item in this.sortedBy { it.hashCode() }) {
            result = 31 * result + (item?.hashCode() ?: 0)
        }
        return result
    }

    /**
     * Writes the items the list holds now, not only those it was built with.
     */
    private companion object : Parceler<ContentEqualsList<Any?>> {
        override fun ContentEqualsList<Any?>.write(parcel: Parcel, flags: Int) {
            parcel.writeValue(ArrayList(this))
        }

        @Suppress("UNCHECKED_CAST")
        override fun create(parcel: Parcel): ContentEqualsList<Any?> =
            ContentEqualsList(parcel.readValue(ContentEqualsList::class.java.classLoader) as Collection<Any?>)
    }
}
