/*
 * Converts between date text and epoch time through SimpleDateFormat, and rewrites clock times
 * between 12-hour "hh:mm a" text and 24-hour "HHmm" text. Times are whole seconds, not
 * milliseconds: timeInMillis divides by 1000 and applyFormat multiplies by 1000, so the result of
 * one can feed the other. A parse failure is printed and yields 0 or the unchanged input instead
 * of an exception.
 */
package com.veltenia.Tools

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormat {
    val utcTime: Long
        get() = System.currentTimeMillis() / 1000

    fun timeInMillis(dateTime: String, pattern: String?): Long {
        var date: Date? = null
        try {
            date = SimpleDateFormat(pattern, Locale.getDefault()).parse(dateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A string that does not match the pattern gives 0.
        return (date?.time ?: 0) / 1000
    }


    /**
     * Takes seconds, not milliseconds; a null value throws NullPointerException.
     */
    fun applyFormat(timeInMillis: Long?, outputFormat: String?): String {
        val formatter = SimpleDateFormat(outputFormat, Locale.getDefault())
        return formatter.format(Date(timeInMillis!! * 1000))
    }

    fun applyFormat(outputFormat: String?): String {
        return SimpleDateFormat(outputFormat, Locale.getDefault()).format(Date().time)
    }

    /**
     * Turns "02:30 PM" into "1430"; "0000" and the empty string pass through without parsing.
     */
    fun getTimerValue(time: String): String {
        val output_pattern = "HHmm"
        val input_pattern = "hh:mm a"
        val outputFormat = SimpleDateFormat(output_pattern, Locale.US)
        val inputFormat = SimpleDateFormat(input_pattern, Locale.US)
        var date: Date? = null

        println("Original $time")
        if (!time.equals("0000", ignoreCase = true) && time.length > 0) {
            try {
                date = inputFormat.parse(time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // A string that is not in 12-hour form is returned unchanged.
            return if (date != null) outputFormat.format(date) else time
        }

        return time
    }

    /**
     * The parsed Date holds only a time of day on the epoch day in the default zone, so with a UTC
     * zone "0130" gives "5400".
     */
    fun getTimerValueReverse(time: String): String {
        val input_pattern = "HHmm"
        val inputFormat = SimpleDateFormat(input_pattern)
        var date: Date? = null

        println("Original $time")
        if (!time.equals("0000", ignoreCase = true) && time.length > 0) {
            try {
                date = inputFormat.parse(time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // A string that is not in "HHmm" form is returned unchanged.
            return if (date != null) (date.time / 1000).toString() else time
        }

        return time
    }
}
