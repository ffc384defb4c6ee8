package com.dortedex.schedule

import java.time.DayOfWeek
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The notification schedule is kept in a proto DataStore: what the settings screens save is what
 * they read back, and only the latest schedule is kept. (The store is one per process, so the tests
 * don't rely on it being empty.)
 */
@RunWith(RobolectricTestRunner::class)
class DataStoreScheduleStorageTest {

    private val hour = 3_600_000L

    @Test
    fun aSavedScheduleIsReadBackWithItsPeriodsAndDays() = runBlocking {
        val storage = DataStoreScheduleStorage()
        val nights = Schedule(
            "Nights",
            setOf(
                TimePeriod(22 * hour, 23 * hour + 59 * 60_000, setOf(DayOfWeek.MONDAY, DayOfWeek.SUNDAY)),
                TimePeriod(0, 6 * hour, setOf(DayOfWeek.TUESDAY)),
            ),
        )

        storage.setSchedule(nights)

        assertEquals(nights, storage.getSchedule())
    }

    @Test
    fun aSecondSaveReplacesTheFirst() = runBlocking {
        val storage = DataStoreScheduleStorage()
        storage.setSchedule(Schedule("Weekdays", setOf(TimePeriod(8 * hour, 17 * hour, setOf(DayOfWeek.FRIDAY)))))
        val weekend = Schedule("Weekend", setOf(TimePeriod(0, 12 * hour, setOf(DayOfWeek.SATURDAY))))
        storage.setSchedule(weekend)

        assertEquals(weekend, storage.getSchedule())
    }
}
