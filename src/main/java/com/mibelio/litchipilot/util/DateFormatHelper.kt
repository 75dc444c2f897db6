package com.mibelio.litchipilot.util

import android.text.format.DateUtils
import java.util.Date

object DateFormatHelper {
    /** How long ago the date was, to the minute ("5 minutes ago", "Yesterday", ...). */
    fun formatRelative(date: Date): String =
        DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
