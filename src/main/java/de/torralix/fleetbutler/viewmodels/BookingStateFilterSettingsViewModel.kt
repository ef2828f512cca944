/*
 * Builds the booking-state filter items offered for selection and exposes them as read-only
 * LiveData. Observers see no list until initWithData has run.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import de.torralix.fleetbutler.fragments.BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem
import de.torralix.fleetbutler_sdk.models.EnumBookingState

import javax.inject.Inject

class BookingStateFilterSettingsViewModel @Inject constructor(
) : ViewModel() {

    private val bookingStatesPrivate = MutableLiveData<List<BookingStateFilterSettingsItem>>()

    val bookingStatesData: LiveData<List<BookingStateFilterSettingsItem>>
        get() = bookingStatesPrivate

    fun initWithData(selectedBookingStates: ArrayList<BookingStateFilterSettingsItem>?) {
        val list = arrayListOf<BookingStateFilterSettingsItem>()

        for (bookingState in EnumBookingState.values()) {
            list.add(BookingStateFilterSettingsItem(
                bookingState.toString(),
                selectedBookingStates?.any { it.filterName == bookingState.toString() }
            ))
        }

        // Two states are removed after they are marked, so they never appear, even if they were in
        // the passed selection.
        bookingStatesPrivate.value = list.filter {
            it.filterName != "needs_approval"
                    && it.filterName != "delayed"
        }
    }

}
