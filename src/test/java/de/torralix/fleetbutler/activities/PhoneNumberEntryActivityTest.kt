/*
 * Tests the phone-number screen. The screen splits an incoming international number into a country
 * row and national digits, lets the user pick another country from a dialog list, and returns the
 * number formatted for the chosen country. start() pins the default locale to English and only
 * builds the controller, so one test can recreate the screen. open() runs setup and waits for the
 * country row to exist.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PhoneNumberEntryActivityTest {

    private fun start(number: String?): ActivityController<PhoneNumberEntryActivity> {
        // The locale is set before the activity is built, so the country names come out in
        // English, as the asserts expect.
        Locale.setDefault(Locale.ENGLISH)
        val intent = Intent(RuntimeEnvironment.getApplication(), PhoneNumberEntryActivity::class.java)
        number?.let { intent.putExtra(PhoneNumberEntryActivity.ARGUMENT_PHONE_NUMBER, it) }
        return Robolectric.buildActivity(PhoneNumberEntryActivity::class.java, intent)
    }

    private fun open(number: String?): PhoneNumberEntryActivity {
        val activity = start(number).setup().get()
        // Waits until the country row can be found in the view tree before tests read it.
        waitUntil { activity.findViewById<View>(R.id.country_code_title) != null }
        return activity
    }

    private fun countryRow(activity: Activity) = activity.findViewById<TextView>(R.id.country_code_title).text.toString()

    @Test
    fun prefillsAnInternationalNumberAndSavesItForTheChosenCountry() {
        val activity = open("+49 151 23456789")
        assertEquals("Germany (+49)", countryRow(activity))
        // "+49 151 23456789" splits into Germany and the bare national digits 15123456789, without
        // spaces.
        assertEquals("15123456789", activity.findViewById<EditText>(R.id.phone_number_input).text.toString())

        activity.findViewById<View>(R.id.country_code_row).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Finds the Austria row by its label in the dialog's adapter.
        val austria = (0 until dialog.listView.adapter.count).first { dialog.listView.adapter.getItem(it).toString() == "Austria (+43)" }
        shadowOf(dialog.listView as ListView).performItemClick(austria)
        // Idles the looper, so the selection's update reaches the country row.
        waitUntil { true }
        assertEquals("Austria (+43)", countryRow(activity))

        activity.findViewById<EditText>(R.id.phone_number_input).setText("6641234567")
        activity.findViewById<View>(R.id.secondary_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The digits 6641234567 under +43 come back grouped as "+43 664 1234567".
        assertEquals("+43 664 1234567", shadowOf(activity).resultIntent.getStringExtra(PhoneNumberEntryActivity.ARGUMENT_PHONE_NUMBER))
    }

    @Test
    fun aRecreatedScreenKeepsTheTypedNumberAndCountry() {
        val controller = start("+49 151 23456789").setup()
        controller.get().findViewById<EditText>(R.id.phone_number_input).setText("15199999999")
        // recreate() saves and restores the state, so the typed digits and Germany survive.
        val activity = controller.recreate().get()
        activity.findViewById<View>(R.id.secondary_button).performClick()
        // The grouping follows the digits: 15199999999 becomes "1519 9999999", while the earlier
        // "151 23456789" grouped differently.
        assertEquals("+49 1519 9999999", shadowOf(activity).resultIntent.getStringExtra(PhoneNumberEntryActivity.ARGUMENT_PHONE_NUMBER))
    }

    @Test
    fun withoutNumberShowsTheLabelSavesNoneAndCloseCancels() {
        val activity = open(null)
        // Without a number, the row shows the "Country code" label.
        assertEquals("Country code", countryRow(activity))
        activity.findViewById<View>(R.id.secondary_button).performClick()
        // Saving without a number still sets a result, but it has no number extra.
        assertNull(shadowOf(activity).resultIntent.getStringExtra(PhoneNumberEntryActivity.ARGUMENT_PHONE_NUMBER))

        val closed = open("+49 151 23456789")
        closed.findViewById<View>(R.id.close).performClick()
        // Close cancels instead of saving.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
    }
}
