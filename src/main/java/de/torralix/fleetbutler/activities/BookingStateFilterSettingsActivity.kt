/*
 * Hosts BookingStateFilterSettingsFragment in a round-edged modal, seeded with the booking states
 * chosen by the caller, and returns the user's new selection. The activity is the fragment's
 * listener. onApplyFiltersClicked packs the selection into a RESULT_OK intent under the same key
 * used for the input, so a caller can feed it back on the next launch. The modal's reset button
 * forwards to the fragment.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import dagger.hilt.android.AndroidEntryPoint

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.BookingStateFilterSettingsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * Hilt generates Hilt_BookingStateFilterSettingsActivity on top of RoundEdgeModalActivity, the
 * chain that setModalTitle and setSecondaryButton are called on.
 */
@AndroidEntryPoint(RoundEdgeModalActivity::class)
class BookingStateFilterSettingsActivity : Hilt_BookingStateFilterSettingsActivity(), BookingStateFilterSettingsFragment.BookingStateFilterSettingsListener {

    companion object {
        const val ARGUMENT_BOOKING_STATES_SELECTED = "ARGUMENT_BOOKING_STATES_SELECTED"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.booking_state_filter_settings_title)
        setModalTitle(title)
        // Null when the caller passed no selection; it is handed to the fragment as is.
        val bookingStatesSelected = intent.getParcelableArrayListExtra<BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem>(ARGUMENT_BOOKING_STATES_SELECTED)
        // After recreation the restored fragment stays, with the states the user ticked.
        val bookingStateFilterSettingsFragment = supportFragmentManager.findFragmentById(R.id.container_frame) as? BookingStateFilterSettingsFragment
            ?: BookingStateFilterSettingsFragment.newInstance(bookingStatesSelected, this)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container_frame, bookingStateFilterSettingsFragment).commit()
        }

        val resetButtonTitle = getString(R.string.common_reset)
        // Reset goes to the fragment instance shown, restored or created above, which this lambda
        // keeps a reference to.
        setSecondaryButton(resetButtonTitle) {
            bookingStateFilterSettingsFragment.resetFilters()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_state_filter_settings")
    }

    /**
     * selectedBookingStates may be null, in which case the extra is stored as null.
     */
    override fun onApplyFiltersClicked(selectedBookingStates: ArrayList<BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem>?) {
        val intent = Intent()
        intent.putParcelableArrayListExtra(ARGUMENT_BOOKING_STATES_SELECTED, selectedBookingStates)
        setResult(Activity.RESULT_OK, intent)
        finishActivity()
    }
}
