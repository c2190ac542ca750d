/*
 * Turns epoch times and second counts into localized text through LangState format strings, using
 * fixed units of 60 s, 60 min, 24 h and 30-day months.
 */
package com.torrovia.videolib.kit

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.ext.toDateString

object TimeKit {

    private const val MINUTE = 60_000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /**
     * "5 minutes ago" / "3 hours ago" / "2 days ago" / "4 months ago" for an epoch time in ms
     * (at least 1 minute; a month counts 30 days).
     */
    fun getTimeAgo(time: Long, now: Long = System.currentTimeMillis()): String {
        // A time in the future gives a diff of 0 and therefore reads as 1 minute ago.
        val diff = (now - time).coerceAtLeast(0)
        return when {
            diff < HOUR -> LangState.getString(R.string.minutes_ago_format, (diff / MINUTE).coerceAtLeast(1).toString())
            // Integer division floors each unit; for example, 90 minutes shows 1 hour and 45 days
            // shows 1 month.
            diff < DAY -> LangState.getString(R.string.hours_ago_format, (diff / HOUR).toString())
            diff < 30 * DAY -> LangState.getString(R.string.days_ago_format, (diff / DAY).toString())
            else -> LangState.getString(R.string.months_ago_format, (diff / (30 * DAY)).toString())
        }
    }

    fun formatTimestamp(time: Long): String = time.toDateString("yyyy-MM-dd HH:mm")

    /**
     * Seconds as "1 h 30 min", "5 min", "45 s"; leftover seconds are appended ("1 min 30 s").
     */
    fun formatReadableTimeVerbose(seconds: Int): String {
        // For example, 5430 s gives h=1, m=30, s=30. Whenever there are hours, the minutes are
        // passed too, even when they are 0.
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        // Below one minute, the else branch returns seconds alone and skips the appended-seconds
        // step.
        val main = when {
            h > 0 -> LangState.getString(R.string.hours_minutes_format, h.toString(), m.toString())
            m > 0 -> LangState.getString(R.string.minutes_format, m.toString())
            else -> return LangState.getString(R.string.seconds_format, s.toString())
        }
        return if (s > 0) main + " " + LangState.getString(R.string.seconds_format, s.toString()) else main
    }
}
