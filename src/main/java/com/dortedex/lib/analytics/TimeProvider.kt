package com.dortedex.lib.analytics

/**
 * Source of the current time; the companion gives the system clock, tests give a fake.
 */
interface TimeProvider {
    fun currentTimeMillis(): Long

    companion object : TimeProvider {
        override fun currentTimeMillis(): Long = System.currentTimeMillis()
    }
}
