package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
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

@RunWith(RobolectricTestRunner::class)
class BookingStateFilterSettingsActivityTest {

    private fun open(selected: ArrayList<BookingStateFilterSettingsItem>?): BookingStateFilterSettingsActivity {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), BookingStateFilterSettingsActivity::class.java)
        selected?.let { intent.putParcelableArrayListExtra(BookingStateFilterSettingsActivity.ARGUMENT_BOOKING_STATES_SELECTED, it) }
        return Robolectric.buildActivity(BookingStateFilterSettingsActivity::class.java, intent).setup().get()
    }

    private fun rows(activity: Activity): List<CheckedTextView> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it) as CheckedTextView }
    }

    @Test
    fun appliesTheTickedStatesAndResetsThem() {
        val activity = open(arrayListOf(BookingStateFilterSettingsItem("running", true)))
        val rows = rows(activity)
        assertEquals(listOf("Upcoming", "Running", "Finished", "Cancelled"), rows.map { it.text.toString() })
        assertEquals(listOf(false, true, false, false), rows.map { it.isChecked })

        rows[2].performClick()
        activity.findViewById<android.view.View>(R.id.apply_filters_button).performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        @Suppress("DEPRECATION")
        val applied = result.resultIntent.getParcelableArrayListExtra<BookingStateFilterSettingsItem>(
            BookingStateFilterSettingsActivity.ARGUMENT_BOOKING_STATES_SELECTED)!!
        assertEquals(listOf("running", "finished"), applied.map { it.filterName })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resetUnticksAllAndNoSelectionTicksNothing() {
        val activity = open(arrayListOf(BookingStateFilterSettingsItem("running", true)))
        rows(activity)
        activity.findViewById<android.view.View>(R.id.secondary_button).performClick()
        waitUntil { true }
        assertEquals(listOf(false, false, false, false), rows(activity).map { it.isChecked })

        assertEquals(listOf(false, false, false, false), rows(open(null)).map { it.isChecked })
    }
}
