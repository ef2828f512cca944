package de.torralix.fleetbutler.helper

import java.util.Calendar

object CalendarHelper {
    /**
     * The end to suggest for a booking starting at from: one hour later.
     */
    fun getSuitableRecommendedCarAvailableUntil(from: Calendar?): Calendar? =
        (from?.clone() as Calendar?)?.apply { add(Calendar.HOUR_OF_DAY, 1) }
}
