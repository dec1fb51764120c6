package be.weltedex.coreSDK.extensions

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The date-time format the server sends and expects. */
private val SERVER_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

private fun String.toDateTime(): LocalDateTime? = runCatching { LocalDateTime.parse(this, SERVER_FORMAT) }.getOrNull()

/** A server date-time in [pattern], e.g. "2026-12-24 18:30:00" with "HH:mm" gives "18:30"; unreadable text is returned as it is. */
fun textFormatRequest(time: String, pattern: String): String =
    time.toDateTime()?.format(DateTimeFormatter.ofPattern(pattern)) ?: time

/** A server date-time as the date shown to users ("dd/MM/yyyy"); null when unreadable. */
fun String.textFormatDisplay(): String? = toDateTime()?.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

/** The day of a server date-time; null when unreadable. */
fun String.toDate(): LocalDate? = toDateTime()?.toLocalDate()

/** The start of this day in local time, in epoch milliseconds. */
fun LocalDate.toMillisecond(): Long = atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

/** A server date-time (local time) in epoch milliseconds; null when unreadable. */
fun String.toMillisecond(): Long? = toDateTime()?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
