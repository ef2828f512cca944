/*
 * Covers the login-methods list and the e-mail login form against the stub backend. openMethods
 * passes the methods from LoginMethodsHelper and a close-button flag. signIn types into the login
 * form and clicks, then returns while the backend call may still run, so callers wait for
 * finishing or for a dialog. A successful login finishes the form and starts routing, and routing
 * then opens the bookings of the signed-in user.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.TestBackend
import de.torralix.fleetbutler.helper.LoginMethodsHelper
import de.torralix.fleetbutler.texts
import de.torralix.fleetbutler.waitUntil
import de.torralix.fleetbutler_sdk.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginMethodsActivityTest {

    private fun openMethods(showClose: Boolean): LoginMethodsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginMethodsActivity::class.java)
            .putParcelableArrayListExtra(LoginMethodsActivity.ARGUMENT_LOGIN_METHODS, LoginMethodsHelper.getLoginMethods())
            .putExtra("ARGUMENT_SHOULD_SHOW_CLOSE", showClose)
        return Robolectric.buildActivity(LoginMethodsActivity::class.java, intent).setup().get()
    }

    private fun methodRow(activity: LoginMethodsActivity, index: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The helper's methods make three rows, and indexes are only valid once all three are laid
        // out.
        waitUntil { list.childCount == 3 }
        return list.getChildAt(index)
    }

    @Test
    fun emailOpensTheLoginWithTheSameExtrasAndSsoOpensACustomTab() {
        val activity = openMethods(showClose = true)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.close_button).visibility)
        // The first row shows just one text, "E-mail".
        assertEquals(listOf("E-mail"), texts(methodRow(activity, 0)))

        methodRow(activity, 0).performClick()
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("ARGUMENT_SHOULD_SHOW_CLOSE", false))
        // The login form gets the same close flag and the same methods list that this screen
        // received.
        assertTrue(login.hasExtra(LoginMethodsActivity.ARGUMENT_LOGIN_METHODS))

        methodRow(activity, 1).performClick()
        val tab = shadowOf(activity).nextStartedActivity
        // The second row is the SSO method; it is recorded as a view intent for the portal's SSO
        // path.
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://portal.fleet-portal.example/auth/sso/carlog", tab.dataString)

        // The close button is gone when the flag is false.
        assertEquals(View.GONE, openMethods(showClose = false).findViewById<View>(R.id.close_button).visibility)
    }

    private fun signIn(email: String, password: String): LoginActivity {
        // Only the backend is started, without a sign-in, so no account exists before the form is
        // used.
        TestBackend.start()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email).setText(email)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<View>(R.id.login_button).performClick()
        return activity
    }

    @Test
    fun theSeedUserSignsInAndTheStartThenOpensTheirBookings() {
        val activity = signIn("driver@fleet.example", "drive-safely")
        // The form finishes only on success, so finishing is the sign that the login passed.
        waitUntil { activity.isFinishing }
        assertEquals(RoutingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A fresh routing screen reads the now stored account and opens MyBookingsActivity.
        val routing = Robolectric.buildActivity(RoutingActivity::class.java).setup().get()
        assertEquals(MyBookingsActivity::class.java.name, shadowOf(routing).nextStartedActivity.component!!.className)
    }

    @Test
    fun aWrongPasswordOrAnEmptyFieldShowsTheErrorAndStays() {
        val wrong = signIn("driver@fleet.example", "guess")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A wrong password shows the backend's error text in a dialog; the form stays open, and no
        // account gets stored.
        assertTrue("The e-mail or the password is wrong." in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertFalse(wrong.isFinishing)
        assertNull(Api.getInstance().getAccount(wrong))

        val empty = signIn("driver@fleet.example", "")
        // No wait comes before this check, so the empty-field error must already show right after
        // the click.
        assertTrue(empty.getString(R.string.login_empty_fields_error) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertFalse(empty.isFinishing)
    }
}
