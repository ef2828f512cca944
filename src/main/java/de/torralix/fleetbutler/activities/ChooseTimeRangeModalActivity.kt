/*
 * Lets the user pick a from/until time range inside a round-edged modal by reading the booking
 * context from intent extras and handing it to ChooseTimeRangeFragment. The fragment drives the
 * screen and calls back through the ChooseTimeRangeListener methods here, which turn its choices
 * into activity results. Those results are RESULT_OK with the chosen calendars, RESULT_CANCELED,
 * or SPECIFIC_CANCEL_RESULT when the modal was opened automatically. Finishes requested by the
 * fragment go through finishAndOverridePendingTransitionExit, so the exit transition follows
 * finish().
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import dagger.hilt.android.AndroidEntryPoint

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.removeSeconds
import de.torralix.fleetbutler.fragments.ChooseTimeRangeFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot
import de.torralix.fleetbutler_sdk.models.Pricing

import java.util.Calendar

@AndroidEntryPoint(RoundEdgeModalActivity::class)
class ChooseTimeRangeModalActivity: Hilt_ChooseTimeRangeModalActivity(), ChooseTimeRangeFragment.ChooseTimeRangeListener {

    companion object {
        /**
         * Custom result codes start at 1, apart from RESULT_OK (-1) and RESULT_CANCELED (0), so
         * callers can tell them apart.
         */
        const val CHANGE_SLOT_RESULT = 1
        const val SPECIFIC_CANCEL_RESULT = 2
        const val ARGUMENT_SELECTED_FROM = "ARGUMENT_SELECTED_FROM"
        const val ARGUMENT_SELECTED_UNTIL = "ARGUMENT_SELECTED_UNTIL"
        const val ARGUMENT_BOOKING_FROM_DATE = "ARGUMENT_FROM_DATE"
        const val ARGUMENT_BOOKING_UNTIL_DATE = "ARGUMENT_UNTIL_DATE"
        const val ARGUMENT_BOOKING_ID = "ARGUMENT_BOOKING_ID"
        const val ARGUMENT_CAR_ID = "ARGUMENT_CAR_ID"
        const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
        const val ARGUMENT_DISABLE_FROM_PART_MODE = "ARGUMENT_DISABLE_FROM_PART_MODE"
        const val ARGUMENT_DEFAULT_ON_UNTIL_MODE = "ARGUMENT_DEFAULT_ON_UNTIL_MODE"
        const val ARGUMENT_AVAILABILITY_SLOT = "ARGUMENT_AVAILABILITY_SLOT"
        const val ARGUMENT_OPENED_AUTOMATICALLY = "ARGUMENT_OPENED_AUTOMATICALLY"
        const val ARGUMENT_OPENED_WITHOUT_CALENDAR = "ARGUMENT_OPENED_WITHOUT_CALENDAR"
        const val ARGUMENT_IS_VEHICLE_CLASS = "ARGUMENT_IS_VEHICLE_CLASS"
        const val ARGUMENT_STATIC_RANGE = "ARGUMENT_STATIC_RANGE"
        const val ARGUMENT_LATEST_PRICING = "ARGUMENT_LATEST_PRICING"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing id reads as 0 and selects the new-range title; any other id, e.g. 42, shows
        // the title for changing an existing booking.
        val bookingId = intent.getIntExtra(ARGUMENT_BOOKING_ID, 0)
        val title = getString(if (bookingId == 0) R.string.date_range_picker_title else R.string.change_booking_times_title)
        setModalTitle(title)

        // Without a start date the modal closes with no result set, which the caller receives as
        // RESULT_CANCELED.
        val fromCalendar = intent.getSerializableExtra(ARGUMENT_BOOKING_FROM_DATE) as Calendar?
        if (fromCalendar == null){
            finish()
            return
        }
        val initialFromCalendar = fromCalendar.removeSeconds()
        if (initialFromCalendar == null){
            finish()
            return
        }
        // The end date is optional and stays null when absent; seconds are stripped from both
        // bounds so they start on whole minutes.
        val initialUntilCalendar = (intent.getSerializableExtra(ARGUMENT_BOOKING_UNTIL_DATE) as Calendar?)?.removeSeconds()
        val disableFromPartMode = intent.getBooleanExtra(ARGUMENT_DISABLE_FROM_PART_MODE, false)
        val defaultToUntilMode = intent.getBooleanExtra(ARGUMENT_DEFAULT_ON_UNTIL_MODE, false)
        val carId = intent.getIntExtra(ARGUMENT_CAR_ID, -1)
        val isPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false)
        val availabilitySlot = intent.getParcelableExtra<AvailabilitySlot>(ARGUMENT_AVAILABILITY_SLOT)
        val hideCalendar = intent.getBooleanExtra(ARGUMENT_OPENED_WITHOUT_CALENDAR, false)
        val isVehicleClass = intent.getBooleanExtra(ARGUMENT_IS_VEHICLE_CLASS, false)
        val openedAutomatically = intent.getBooleanExtra(ARGUMENT_OPENED_AUTOMATICALLY, false)
        val staticRange = intent.getBooleanExtra(ARGUMENT_STATIC_RANGE, false)
        val latestPricing = intent.getParcelableExtra<Pricing>(ARGUMENT_LATEST_PRICING)
        val chooseTimeRangeFragment = ChooseTimeRangeFragment.newInstance(
            initialFromCalendar,
            initialUntilCalendar,
            disableFromPartMode,
            defaultToUntilMode,
            bookingId,
            carId,
            isPrivate,
            availabilitySlot,
            hideCalendar,
            isVehicleClass,
            openedAutomatically,
            staticRange,
            latestPricing,
            this
        )
        // The fragment is replaced on every onCreate, including recreation, so a restored fragment
        // is swapped for a new one built from the intent.
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, chooseTimeRangeFragment).commit()
    }

    private fun finishAndOverridePendingTransitionExit() {
        finish()
        overridePendingTransitionExit()
    }

    /**
     * Opens the tariff screen on top of this modal, which stays in the back stack underneath.
     */
    private fun showPricingDetails(carId: Int, pricing: Pricing, isPrivate: Boolean) {
        val intent = Intent(this, TariffsActivity::class.java)
        intent.putExtra(ARGUMENT_CAR_ID, carId)
        intent.putExtra("ARGUMENT_PRICING", pricing)
        intent.putExtra(ARGUMENT_IS_PRIVATE, isPrivate)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "choose_time_range")
    }

    /**
     * Cancel path from the fragment: an automatically opened modal reports SPECIFIC_CANCEL_RESULT
     * so the caller can tell it from an ordinary RESULT_CANCELED.
     */
    override fun closeActivity() {
        if (intent.getBooleanExtra(ARGUMENT_OPENED_AUTOMATICALLY, false)){
            setResult(SPECIFIC_CANCEL_RESULT)
        }else{
            setResult(Activity.RESULT_CANCELED)
        }
        onFinish()
    }

    /**
     * Up sets no result here, so the caller gets whatever the fragment last set through
     * onSetResult, or RESULT_CANCELED if nothing was set.
     */
    override fun onSupportNavigateUp(): Boolean {
        finishAndOverridePendingTransitionExit()
        return false
    }

    /**
     * Back overrides the result only for automatically opened modals; otherwise any earlier result
     * stays, and super finishes the activity.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra(ARGUMENT_OPENED_AUTOMATICALLY, false)) {
            onSetResult(SPECIFIC_CANCEL_RESULT)
        }
        super.onBackPressed()
    }

    /**
     * Seconds are stripped again on the way out, so the results hold whole minutes even if the
     * fragment's calendars carry seconds, and a null bound is stored as a null extra. Progress is
     * dismissed first because the activity finishes right after.
     */
    override fun onSetResultsAndFinish(selectedFromCalendar: Calendar?, selectedUntilCalendar: Calendar?) {
        dismissGlobalProgress()
        val i = Intent()
        i.putExtra(ARGUMENT_SELECTED_FROM, selectedFromCalendar?.removeSeconds())
        i.putExtra(ARGUMENT_SELECTED_UNTIL, selectedUntilCalendar?.removeSeconds())
        setResult(Activity.RESULT_OK, i)
        finishAndOverridePendingTransitionExit()
    }

    override fun onSetResult(result: Int) {
        setResult(result)
    }

    override fun onFinish() {
        finishAndOverridePendingTransitionExit()
    }

    override fun onPricingDetails(carId: Int, pricing: Pricing, isPrivate: Boolean) {
        showPricingDetails(carId, pricing, isPrivate)
    }
}
