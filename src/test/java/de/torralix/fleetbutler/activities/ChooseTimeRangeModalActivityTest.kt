/*
 * Tests the time-range modal, which picks pickup and return times for a booking and previews the
 * free slot and the price from the stub backend. Extras are set through open's Intent receiver
 * lambda. openForBooking supplies the booking's current range, its ids, its last pricing, and
 * whether the modal opened by itself. Date changes go straight into the hosted
 * ChooseTimeRangeFragment instead of through pickers, and results are read from the shadow
 * activity's result code and intent. The default time zone is pinned to UTC, so the shown times,
 * the compared calendars and the backend's Z timestamps match.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.TestBackend
import de.torralix.fleetbutler.fragments.ChooseTimeRangeFragment
import de.torralix.fleetbutler.texts
import de.torralix.fleetbutler.waitUntil
import de.torralix.fleetbutler_sdk.models.Pricing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ChooseTimeRangeModalActivityTest {

    @Before
    fun signIn() {
        // This is set before sign-in and before any activity, because GregorianCalendar and the
        // time formatting both use the default zone; under UTC the slot start prints as 07:30.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        TestBackend.signIn(RuntimeEnvironment.getApplication())
    }

    /**
     * Every time falls on one fixed day, and the seconds default to 0.
     */
    private fun at(hour: Int, minute: Int = 0, second: Int = 0): Calendar =
        GregorianCalendar(2026, Calendar.DECEMBER, 16, hour, minute, second)

    /**
     * The last pricing passed in: a total of 46.50 € and one line of 45.00 € for 10 h 00 min, with
     * no fees.
     */
    private val pricing = Pricing.fromJSON("""{"total_to_pay":{"cents":4650,"formatted":"46.50 €"},
        "lines":[{"name":"10 h 00 min","amount":{"cents":4500,"formatted":"45.00 €"}}],"fees":[]}""")

    private fun open(extras: Intent.() -> Unit): ChooseTimeRangeModalActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChooseTimeRangeModalActivity::class.java).apply(extras)
        return Robolectric.buildActivity(ChooseTimeRangeModalActivity::class.java, intent).setup().get()
    }

    private fun openForBooking(automatically: Boolean = false) = open {
        // The booking times carry stray seconds, 30 and 45.
        putExtra(ChooseTimeRangeModalActivity.ARGUMENT_BOOKING_FROM_DATE, at(8, 0, 30))
        putExtra(ChooseTimeRangeModalActivity.ARGUMENT_BOOKING_UNTIL_DATE, at(18, 0, 45))
        putExtra(ChooseTimeRangeModalActivity.ARGUMENT_BOOKING_ID, 101)
        putExtra(ChooseTimeRangeModalActivity.ARGUMENT_CAR_ID, 7)
        putExtra(ChooseTimeRangeModalActivity.ARGUMENT_LATEST_PRICING, pricing)
        // Decides which cancel code the close button returns, as the last test shows.
        putExtra(ChooseTimeRangeModalActivity.ARGUMENT_OPENED_AUTOMATICALLY, automatically)
    }

    /**
     * The time-range logic lives in the fragment in container_frame, so tests feed date changes to
     * it directly.
     */
    private fun fragment(activity: Activity) = (activity as ChooseTimeRangeModalActivity).supportFragmentManager
        .findFragmentById(R.id.container_frame) as ChooseTimeRangeFragment

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheSlotPreviewsThePriceAndReturnsACheckedRange() {
        val activity = openForBooking()
        waitUntil { activity.findViewById<View>(R.id.slot_info).visibility == View.VISIBLE }
        // The free slot runs from 07:30 to 20:00, which is 12 h 30 min; each end shows as
        // day.month, a newline, then HH:mm.
        assertEquals("16.12.\n07:30", text(activity, R.id.min))
        assertEquals("16.12.\n20:00", text(activity, R.id.max))
        assertEquals("12 h 30 min", text(activity, R.id.availability_slot_subtitle))
        // Before any change, the price shown is the one from the passed pricing.
        assertEquals("46.50 €", text(activity, R.id.price))

        // 19:00 lies after the 18:00 return, so the range is inverted; the empty first argument is
        // passed as it stands.
        fragment(activity).onDateChanged("", at(19).time)
        assertEquals("Wed, 16.12.2026\n19:00", text(activity, R.id.from))
        waitUntil { activity.findViewById<View>(R.id.failure_message).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.take).performClick()
        // Take shows the pickup-after-return error in a dialog and leaves the modal open.
        assertTrue(activity.getString(R.string.date_range_picker_pickup_time_after_return_time_error) in
            texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertFalse(activity.isFinishing)

        // 09:00 to 18:00 is a valid nine-hour range, and the backend's new preview replaces the
        // passed 46.50 € with 42.00 €.
        fragment(activity).onDateChanged("", at(9).time)
        waitUntil { text(activity, R.id.price) == "42.00 €" }
        activity.findViewById<View>(R.id.take).performClick()
        // The modal finishes only after the range is checked, so the test waits for it.
        waitUntil { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(at(9), result.getSerializableExtra(ChooseTimeRangeModalActivity.ARGUMENT_SELECTED_FROM))
        // The booking ended at 18:00:45, but the returned return time is 18:00:00, with the
        // seconds cleared.
        assertEquals(at(18), result.getSerializableExtra(ChooseTimeRangeModalActivity.ARGUMENT_SELECTED_UNTIL))
    }

    @Test
    fun aBookedCarKeepsTheScreenOpen() {
        val activity = openForBooking()
        waitUntil { activity.findViewById<View>(R.id.slot_info).visibility == View.VISIBLE }
        // 06:00 lies before the slot's 07:30 start, inside a time when the car is booked.
        fragment(activity).onDateChanged("", at(6).time)
        activity.findViewById<View>(R.id.take).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The backend's conflict message gives its times in UTC, and the modal stays open.
        assertTrue("The car is booked from 2026-12-16T05:00:00Z until 2026-12-16T07:30:00Z." in
            texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun thePriceOpensThePricingDetails() {
        val activity = openForBooking()
        activity.findViewById<View>(R.id.price).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(TariffsActivity::class.java.name, details.component!!.className)
        // Robolectric only records the start, so the test builds TariffsActivity itself from the
        // recorded intent.
        val tariffs = Robolectric.buildActivity(TariffsActivity::class.java, details).setup().get()
        waitUntil { true }
        // Each pricing line shows as "name: amount".
        assertTrue("10 h 00 min: 45.00 €" in texts(tariffs.findViewById(R.id.pricing_details_recycler_view)))
        // The pricing has an empty fees array, which shows the fees_empty view.
        assertEquals(View.VISIBLE, tariffs.findViewById<View>(R.id.fees_empty).visibility)
    }

    @Test
    fun closeAndShortcutsGiveTheirResults() {
        val automatic = openForBooking(automatically = true)
        automatic.findViewById<View>(R.id.close).performClick()
        // When the modal opened by itself, close returns SPECIFIC_CANCEL_RESULT instead of a plain
        // cancel.
        assertEquals(ChooseTimeRangeModalActivity.SPECIFIC_CANCEL_RESULT, shadowOf(automatic).resultCode)

        val manual = openForBooking()
        manual.findViewById<View>(R.id.close).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(manual).resultCode)

        val withoutCalendar = open {
            putExtra(ChooseTimeRangeModalActivity.ARGUMENT_BOOKING_FROM_DATE, at(8))
            putExtra(ChooseTimeRangeModalActivity.ARGUMENT_OPENED_WITHOUT_CALENDAR, true)
        }
        withoutCalendar.findViewById<View>(R.id.take).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(withoutCalendar).resultCode)
        // Without a calendar, take returns at once, with the return time one hour after pickup:
        // 08:00 gives 09:00.
        assertEquals(at(9), shadowOf(withoutCalendar).resultIntent.getSerializableExtra(ChooseTimeRangeModalActivity.ARGUMENT_SELECTED_UNTIL))

        // With no extras, the modal finishes during setup.
        assertTrue(open {}.isFinishing)
    }
}
