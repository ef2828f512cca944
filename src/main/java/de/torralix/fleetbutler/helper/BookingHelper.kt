/*
 * Marks of bookings being finished live as a set of id strings in their own preferences file; this
 * object reads and trims that set and clears the offline booking cache.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.models.EnumBookingState

/**
 * Booking states, the bookings stored on the device, and the marks of bookings being finished.
 */
object BookingHelper {

    private const val OFFLINE_BOOKINGS = "offline_bookings"
    private const val FINISHING_BOOKINGS = "finishing_bookings"
    private const val KEY_IDS = "ids"

    @JvmStatic
    fun isFinished(state: EnumBookingState?): Boolean = state == EnumBookingState.FINISHED

    @JvmStatic
    fun isFinishing(context: Context, bookingId: Int): Boolean =
        finishingIds(context).contains(bookingId.toString())

    @JvmStatic
    fun removeIsFinishingBookingState(context: Context, bookingId: Int?) {
        // Writes a new set rather than editing the one read, as SharedPreferences requires; a null
        // id becomes "null" and so matches no id written from an Int.
        val ids = finishingIds(context) - bookingId.toString()
        context.getSharedPreferences(FINISHING_BOOKINGS, Context.MODE_PRIVATE).edit().putStringSet(KEY_IDS, ids).apply()
    }

    private fun finishingIds(context: Context): Set<String> =
        context.getSharedPreferences(FINISHING_BOOKINGS, Context.MODE_PRIVATE).getStringSet(KEY_IDS, null) ?: emptySet()

    fun clearOfflineBookings(context: Context) = OfflineStore.clear(context, OFFLINE_BOOKINGS)
}
