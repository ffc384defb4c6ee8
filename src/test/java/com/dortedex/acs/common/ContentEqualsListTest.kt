/*
 * Builds a ContentEqualsList from a plain list, adds and removes items, writes it to a Parcel and
 * reads it back with the parcelize creator, expecting the current items b and c.
 */
package com.dortedex.acs.common

import android.app.Application
import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentEqualsListTest {

    @Test
    fun itemsChangedAfterConstructionAreParcelled() {
        val list = listOf("a", "b").toContentEqualsList()
        list.add("c")
        list.remove("a")

        val parcel = Parcel.obtain()
        list.writeToParcel(parcel, 0)
        // Rewinds to the start so the creator reads what was written.
        parcel.setDataPosition(0)
        val read = parcelableCreator<ContentEqualsList<String>>().createFromParcel(parcel)
        parcel.recycle()

        assertEquals(listOf("b", "c"), read)
    }
}
