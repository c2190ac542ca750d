/*
 * Pins down the text of TimeKit's relative "ago" labels and its verbose duration format.
 */
package com.torrovia.videolib.kit

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimeKitTest {
    @Test fun timeAgoSteps() {
        val now = 1_000_000_000_000L
        val min = 60_000L
        // Five seconds still reads as 1 minute, and larger gaps count down to whole units: 130
        // minutes is 2 hours, 61 days is 2 months.
        assertEquals("1 minutes ago", TimeKit.getTimeAgo(now - 5_000, now))
        assertEquals("59 minutes ago", TimeKit.getTimeAgo(now - 59 * min, now))
        assertEquals("2 hours ago", TimeKit.getTimeAgo(now - 130 * min, now))
        assertEquals("3 days ago", TimeKit.getTimeAgo(now - 3 * 1440 * min, now))
        assertEquals("2 months ago", TimeKit.getTimeAgo(now - 61 * 1440 * min, now))
    }

    @Test fun verboseDurations() {
        // Zero parts are left out below an hour, so 600 s is "10 min".
        assertEquals("45 s", TimeKit.formatReadableTimeVerbose(45))
        assertEquals("10 min", TimeKit.formatReadableTimeVerbose(600))
        assertEquals("1 min 30 s", TimeKit.formatReadableTimeVerbose(90))
        // From an hour up the minutes stay even when zero, so 3600 s reads "1 h 0 min".
        assertEquals("1 h 0 min", TimeKit.formatReadableTimeVerbose(3600))
    }
}
