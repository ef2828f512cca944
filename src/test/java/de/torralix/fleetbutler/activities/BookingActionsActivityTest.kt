/*
 * Exercises the booking-actions screen under Robolectric against the stub backend: before each
 * test the seed user is signed in, the activity is opened with three actions passed as a
 * parcelable list extra, and the test waits until all three rows are laid out. A plain action runs
 * when its row is clicked, and its success or error text shows in a dialog. The action flagged to
 * enforce a QR code first starts the image-capture screen for a result. A scan on a foreign host
 * shows no dialog, while a scan on the portal host runs and shows two answer lines. Dialog text is
 * read by walking the latest dialog's view tree with texts().
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.TestBackend
import de.torralix.fleetbutler.texts
import de.torralix.fleetbutler.waitUntil
import de.torralix.fleetbutler_sdk.models.BookingAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookingActionsActivityTest {

    private lateinit var activity: BookingActionsActivity
    private lateinit var list: RecyclerView

    /**
     * Only id, name and the QR flag are set; the default of false makes an action run on click
     * without scanning.
     */
    private fun action(id: Int, name: String, enforceQrCode: Boolean = false) =
        BookingAction().apply { this.id = id; this.name = name; this.enforceQrCode = enforceQrCode }

    @Before
    fun open() {
        // Signing in on this thread stores the account before the activity is created, so the
        // screen's backend calls start signed in.
        TestBackend.signIn(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), BookingActionsActivity::class.java)
            .putParcelableArrayListExtra(BookingActionsActivity.ARGUMENT_BOOKING_ACTIONS,
                arrayListOf(action(1, "Open the car"), action(3, "Return the key"), action(4, "Check in", true)))
        // setup() drives create, start, resume and visible, so the RecyclerView is attached before
        // the wait below.
        activity = Robolectric.buildActivity(BookingActionsActivity::class.java, intent).setup().get()
        list = activity.findViewById(R.id.recycler_view)
        // Both counts must reach 3, because getChildAt returns null for rows that are not laid out
        // yet, even when the adapter already holds the items.
        waitUntil { list.adapter!!.itemCount == 3 && list.childCount == 3 }
    }

    /**
     * The wait only checks the latest dialog, so an earlier dialog must be dismissed first, as the
     * first test does, or its text would be read instead.
     */
    private fun dialogTexts(): List<String> {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    @Test
    fun runsAnActionAndShowsItsSuccessOrItsError() {
        // The rows must keep the order of the intent extra; first() takes a row's first visible
        // text, which is the action name.
        assertEquals(listOf("Open the car", "Return the key", "Check in"), (0 until 3).map { texts(list.getChildAt(it)).first() })

        list.getChildAt(0).performClick()
        assertTrue("The car is open." in dialogTexts())
        // After the dismiss, the latest dialog no longer shows, so the next dialogTexts() call
        // blocks until the second action's dialog appears.
        ShadowDialog.getLatestDialog().dismiss()

        list.getChildAt(1).performClick()
        assertTrue("The key box is not in reach." in dialogTexts())
    }

    @Test
    fun aQrCodeActionScansFirstAndRunsTheActionsOfAnAppLinkOnly() {
        // The third action has enforceQrCode set, so the click opens the scanner instead of
        // running the action.
        list.getChildAt(2).performClick()
        // This pops the recorded start together with its request code, and receiveResult needs
        // both to route the scan back to the matching request.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ImageCaptureActivity::class.java.name, scan.intent.component!!.className)
        assertEquals("Check in", scan.intent.getStringExtra("ARGUMENT_INFO_TEXT"))

        // The scanned link points to a host other than the portal.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("ARGUMENT_SCANNED_QR_CODE", "https://elsewhere.example/qr/car-7-checkin"))
        // A condition that is always true idles the main looper once, so any work posted by the
        // result runs before the assert.
        waitUntil { true }
        // No dialog at all means the action did not run and no error was shown either.
        assertNull(ShadowDialog.getLatestDialog())

        list.getChildAt(2).performClick()
        val secondScan = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(secondScan.intent, Activity.RESULT_OK,
            Intent().putExtra("ARGUMENT_SCANNED_QR_CODE", "https://portal.fleet.example/qr/car-7-checkin"))
        // Both lines come in one dialog: the portal link runs more than one action and joins their
        // answers with a newline.
        assertTrue("The car is open.\nThe fuel level is confirmed." in dialogTexts())
    }
}
