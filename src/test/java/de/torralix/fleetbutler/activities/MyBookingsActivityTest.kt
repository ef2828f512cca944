/*
 * Drives the bookings list against the stub backend's five seed bookings. It covers listing,
 * filtering by state through the filter screen's result, removing chips, opening details, copying
 * the calendar link, preset filters, racing reloads and an unreachable backend. The tall h1200dp
 * qualifier lets all five rows lay out at once, because rows() demands that the child count equal
 * the item count. rows() also sets the global debugState, so a timeout reports the item count, the
 * child count and the height.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.TestBackend
import de.torralix.fleetbutler.fragments.BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem
import de.torralix.fleetbutler.texts
import de.torralix.fleetbutler.waitUntil
import de.torralix.fleetbutler_sdk.models.Booking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MyBookingsActivityTest {

    @Before
    fun signIn() = TestBackend.signIn(RuntimeEnvironment.getApplication())

    /**
     * setClass targets the activity and keeps whatever extras the caller put on the intent.
     */
    private fun open(intent: Intent = Intent()): MyBookingsActivity =
        Robolectric.buildActivity(MyBookingsActivity::class.java, intent.setClass(RuntimeEnvironment.getApplication(), MyBookingsActivity::class.java))
            .setup().get()

    private fun rows(activity: Activity, count: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // waitUntil appends this text to its timeout message; the lambda stays set after the test.
        de.torralix.fleetbutler.debugState = { " items ${list.adapter?.itemCount} children ${list.childCount} h ${list.height}" }
        waitUntil { list.adapter!!.itemCount == count && list.childCount == count }
        return (0 until count).map { texts(list.getChildAt(it)).first() }
    }

    @Test
    fun listsFiltersOpensABookingAndCopiesTheCalendarLink() {
        val activity = open()
        // Each row's first text is the booking number and its state, in the order the screen lists
        // them.
        assertEquals(listOf("#102 Upcoming", "#101 Running", "#105 Running", "#104 Cancelled", "#103 Finished"), rows(activity, 5))

        activity.findViewById<View>(R.id.filter_settings_layout).performClick()
        val filterIntent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BookingStateFilterSettingsActivity::class.java.name, filterIntent.intent.component!!.className)
        // Simulates the filter screen returning only "running" as ticked.
        shadowOf(activity).receiveResult(filterIntent.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            BookingStateFilterSettingsActivity.ARGUMENT_BOOKING_STATES_SELECTED, arrayListOf(BookingStateFilterSettingsItem("running", true))))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.filter_badge).visibility)
        val chips = activity.findViewById<ChipGroup>(R.id.filter_chip_group)
        assertEquals(listOf("Running"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
        // One chip and the badge appear, and the list reloads to the two running bookings.
        assertEquals(listOf("#101 Running", "#105 Running"), rows(activity, 2))

        // Clears earlier recorded starts, such as the filter screen, so the next start found comes
        // from the row click.
        shadowOf(activity).clearNextStartedActivities()
        activity.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        // Details open only after an asynchronous load, hence the wait.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(BookingDetailsActivity::class.java.name, details.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals(101, details.getParcelableExtra<Booking>("ARGUMENT_BOOKING")!!.id)

        (chips.getChildAt(0) as Chip).performCloseIconClick()
        // Removing the last chip clears all filters, hides the badge and reloads all five
        // bookings.
        assertEquals(0, chips.childCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.filter_badge).visibility)
        assertEquals(5, rows(activity, 5).size)

        activity.findViewById<View>(R.id.subscribe_calendar).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The calendar link is copied to the clipboard, and a dialog confirms it.
        assertEquals("https://portal.fleet.example/calendar/driver-7f3a.ics", clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun openDriversLogsPreselectsRunningAndFinished() {
        // The flag presets the Running and Finished chips before any load.
        val activity = open(Intent().putExtra(MyBookingsActivity.ARGUMENT_SHOW_OPEN_DRIVERS_LOGS, true))
        val chips = activity.findViewById<ChipGroup>(R.id.filter_chip_group)
        assertEquals(listOf("Running", "Finished"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
        assertEquals(listOf("#101 Running", "#105 Running", "#103 Finished"), rows(activity, 3))
    }

    @Test
    fun onlyTheLastReloadsAnswerShows() {
        val activity = open(Intent().putExtra(MyBookingsActivity.ARGUMENT_SHOW_OPEN_DRIVERS_LOGS, true))
        val chips = activity.findViewById<ChipGroup>(R.id.filter_chip_group)
        (chips.getChildAt(0) as Chip).performCloseIconClick()
        Thread.sleep(500) // the answer for "Finished" waits on the main looper, ahead of the next one
        (chips.getChildAt(0) as Chip).performCloseIconClick()
        // The second removal starts a reload of all five; the earlier one-row answer, already
        // queued, must not win, so exactly five rows must show.
        assertEquals(5, rows(activity, 5).size)
    }

    @Test
    fun anUnreachableBackendShowsTheErrorAndEndsTheProgress() {
        val activity = open()
        rows(activity, 5)
        // Points the backend at an address that yields the no-connection error asserted below.
        System.setProperty("fleetbutler.backend", "http://127.0.0.1:9")
        try {
            // A row click loads the booking from the backend before opening the details, so that
            // load fails here.
            activity.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
            assertEquals(activity.getString(R.string.common_error_no_connection_error), message.text.toString())
            // The failed load starts no details screen.
            assertEquals(null, shadowOf(activity).peekNextStartedActivity())
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            // The progress bar is a direct child of the content view, and it must be hidden again
            // after the failure.
            val progress = (0 until content.childCount).map { content.getChildAt(it) }.first { it is ProgressBar }
            assertEquals(View.GONE, progress.visibility)
        } finally {
            // The system property is global, so start() points it back at the running stub server
            // for the tests that follow.
            TestBackend.start()
        }
    }
}
