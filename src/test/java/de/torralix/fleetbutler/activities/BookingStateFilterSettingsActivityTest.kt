/*
 * Checks the booking-state filter screen. The screen takes the ticked states as a parcelable list
 * extra and returns the chosen ones in its result intent under the same key. start() only builds
 * the controller, so a test can drive the lifecycle itself, as the process-death test does with a
 * saved bundle. open() runs setup at once. rows() waits for layout and reads each row as a
 * CheckedTextView.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem
import de.torralix.fleetbutler.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class BookingStateFilterSettingsActivityTest {

    private fun start(selected: ArrayList<BookingStateFilterSettingsItem>?): ActivityController<BookingStateFilterSettingsActivity> {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), BookingStateFilterSettingsActivity::class.java)
        // A null selection leaves the extra out entirely; the last test uses this to check that
        // nothing gets ticked.
        selected?.let { intent.putParcelableArrayListExtra(BookingStateFilterSettingsActivity.ARGUMENT_BOOKING_STATES_SELECTED, it) }
        return Robolectric.buildActivity(BookingStateFilterSettingsActivity::class.java, intent)
    }

    private fun open(selected: ArrayList<BookingStateFilterSettingsItem>?) = start(selected).setup().get()

    private fun rows(activity: Activity): List<CheckedTextView> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // getChildAt returns nothing before layout, so the code waits for at least one child; the
        // cast below expects every row view to be a CheckedTextView.
        waitUntil { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it) as CheckedTextView }
    }

    @Test
    fun appliesTheTickedStatesAndResetsThem() {
        val activity = open(arrayListOf(BookingStateFilterSettingsItem("running", true)))
        val rows = rows(activity)
        // The four states always show in this fixed order, and the input only ticks "running", so
        // the second row is the only checked one.
        assertEquals(listOf("Upcoming", "Running", "Finished", "Cancelled"), rows.map { it.text.toString() })
        assertEquals(listOf(false, true, false, false), rows.map { it.isChecked })

        // Ticks "Finished", so two states are applied.
        rows[2].performClick()
        activity.findViewById<android.view.View>(R.id.apply_filters_button).performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        @Suppress("DEPRECATION")
        val applied = result.resultIntent.getParcelableArrayListExtra<BookingStateFilterSettingsItem>(
            BookingStateFilterSettingsActivity.ARGUMENT_BOOKING_STATES_SELECTED)!!
        // The result holds only the ticked states, by filter name, in row order.
        assertEquals(listOf("running", "finished"), applied.map { it.filterName })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aScreenRestoredAfterProcessDeathAppliesWhatWasTickedBefore() {
        val controller = start(arrayListOf(BookingStateFilterSettingsItem("running", true))).setup()
        rows(controller.get())[2].performClick()
        // Pause, save and stop mirror what the system does before it kills the process; the bundle
        // records the tick on Finished.
        val state = Bundle().also { controller.pause().saveInstanceState(it).stop() }
        // The system hands the restored screen its state and a new copy of the first intent.
        val activity = start(arrayListOf(BookingStateFilterSettingsItem("running", true))).setup(state).get()
        // Waits for the rows, so the restored list is bound before apply is clicked.
        rows(activity)
        activity.findViewById<android.view.View>(R.id.apply_filters_button).performClick()
        @Suppress("DEPRECATION")
        val applied = shadowOf(activity).resultIntent.getParcelableArrayListExtra<BookingStateFilterSettingsItem>(
            BookingStateFilterSettingsActivity.ARGUMENT_BOOKING_STATES_SELECTED)!!
        // "finished" can only come from the saved bundle, because the intent never ticked it.
        assertEquals(listOf("running", "finished"), applied.map { it.filterName })
    }

    @Test
    fun resetUnticksAllAndNoSelectionTicksNothing() {
        val activity = open(arrayListOf(BookingStateFilterSettingsItem("running", true)))
        rows(activity)
        // The secondary button resets the filters.
        activity.findViewById<android.view.View>(R.id.secondary_button).performClick()
        waitUntil { true }
        // The rows are read again after the reset and the looper idle, so their current checked
        // state is seen.
        assertEquals(listOf(false, false, false, false), rows(activity).map { it.isChecked })

        // Without the extra, every row starts unticked.
        assertEquals(listOf(false, false, false, false), rows(open(null)).map { it.isChecked })
    }
}
