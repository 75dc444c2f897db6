package com.mibelio.litchipilot.util

import android.text.format.DateUtils
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong

object DateFormatHelper {
    /** How long ago the date was, to the minute ("5 minutes ago", "Yesterday", ...). */
    fun formatRelative(date: Date): String =
        DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

    // Media: the gallery's and the viewer's values

    /** A duration as m:ss, h:mm:ss from an hour on; padded gives two-digit minutes (05:07). */
    fun formatDuration(seconds: Int, padded: Boolean = false): String {
        val s = seconds.coerceAtLeast(0)
        val hours = s / 3600
        val minutes = s % 3600 / 60
        return when {
            hours > 0 -> String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, s % 60)
            padded -> String.format(Locale.ROOT, "%02d:%02d", minutes, s % 60)
            else -> String.format(Locale.ROOT, "%d:%02d", minutes, s % 60)
        }
    }

    /** An exposure time in seconds the way cameras show it: 1/250 below a second, else 2 or 1.3. */
    fun formatShutterSpeed(seconds: Double): String {
        if (seconds <= 0.0) return "0"
        if (seconds < 1.0) return "1/" + (1.0 / seconds).roundToLong()
        return formatDecimal(seconds, 1, true)
    }

    /** value with at most (trimZeros) or exactly that many decimals, in the device's locale. */
    fun formatDecimal(value: Double, decimals: Int, trimZeros: Boolean): String {
        val format = DecimalFormat.getNumberInstance() as DecimalFormat
        format.isGroupingUsed = false
        format.maximumFractionDigits = decimals
        format.minimumFractionDigits = if (trimZeros) 0 else decimals
        return format.format(value)
    }

    /** An altitude given in meters, in meters (unit 0) or feet (unit 1), with one decimal when precise. */
    fun formatAltitude(unit: Int, meters: Double, withUnit: Boolean, precise: Boolean): String {
        val value = if (unit == 1) MathUtils.metersToFeet(meters) else meters
        val text = formatDecimal(value, if (precise) 1 else 0, false)
        return if (withUnit) text + (if (unit == 1) " ft" else " m") else text
    }
}
