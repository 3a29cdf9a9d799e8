package org.welvoria.school.controller.utils

import android.icu.util.Calendar
import android.icu.util.ULocale
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The dates the template API tokens ({currentDate}, {pCurrentDate}, {day-N}, {pDay-N}) stand for.

private fun daysAgo(day: Int): Date = Date(System.currentTimeMillis() - day * 24L * 60 * 60 * 1000)

fun currentDate(): String = currentDateByDayWeek(0, "yyyy/MM/dd")

fun persianCurrentDate(): String = pCurrentDateByDayWeek(0, "yyyy/MM/dd", "/")

/** The Gregorian date `day` days before today, in the given pattern. */
fun currentDateByDayWeek(day: Int, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(daysAgo(day))

/** The Persian (solar hijri) date `day` days before today: year, month and day joined by sep. */
fun pCurrentDateByDayWeek(day: Int, pattern: String, sep: String): String {
    val calendar = Calendar.getInstance(ULocale("fa_IR@calendar=persian"))
    calendar.time = daysAgo(day)
    val parts = pattern.split('/', '-', ' ').map {
        when (it.first()) {
            'y' -> calendar.get(Calendar.YEAR).toString()
            'M' -> "%02d".format(calendar.get(Calendar.MONTH) + 1)
            else -> "%02d".format(calendar.get(Calendar.DAY_OF_MONTH))
        }
    }
    return parts.joinToString(sep)
}
