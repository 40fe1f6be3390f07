/*
 * Supplies a millisecond clock: SystemClockProvider shares one clock over
 * System.currentTimeMillis, while tests pass a lambda that returns a fixed time.
 */
package io.bidmachine.analytics.internal.core

internal fun interface ClockProvider {

    fun clock(): Clock

    fun interface Clock {
        fun currentTimeMillis(): Long
    }

    /** The system clock, for callers to use. */
    object SystemClockProvider : ClockProvider {
        private val systemClock = Clock { System.currentTimeMillis() }

        override fun clock(): Clock = systemClock
    }
}
