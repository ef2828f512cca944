package de.torralix.fleetbutler.extensions

import java.util.Calendar

/**
 * A copy with seconds and milliseconds cleared.
 */
fun Calendar.removeSeconds(): Calendar? {
    val copy = clone() as Calendar
    copy.set(Calendar.SECOND, 0)
    copy.set(Calendar.MILLISECOND, 0)
    return copy
}

/**
 * The same instant to the minute, whatever the time zones.
 */
fun Calendar.isSameDateTime(other: Calendar): Boolean =
    timeInMillis / 60000 == other.timeInMillis / 60000
