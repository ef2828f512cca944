/*
 * Tests the screen that shows an app-user notification passed as a parcelable extra: its title,
 * its message and an action that opens the notification's link. open() leaves the extra out for a
 * null argument, so the missing-notification case can be checked. The tests cover a notification
 * with a url, one without, and no notification at all.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.view.View
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppNotificationDetailsActivityTest {

    private fun open(notification: AppUserNotification?): InAppNotificationDetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), InAppNotificationDetailsActivity::class.java)
        notification?.let { intent.putExtra(InAppNotificationDetailsActivity.ARGUMENT_IN_APP_NOTIFICATION, it) }
        return Robolectric.buildActivity(InAppNotificationDetailsActivity::class.java, intent).setup().get()
    }

    private fun notification(url: String?) = AppUserNotification().apply { title = "New car"; message = "A van joined your team."; this.url = url }

    @Test
    fun showsTheNotificationAndOpensItsUrl() {
        val activity = open(notification("https://portal.fleet.example/news/van"))
        assertEquals("New car", activity.findViewById<android.widget.TextView>(R.id.title).text.toString())
        assertEquals("A van joined your team.", activity.findViewById<android.widget.TextView>(R.id.text_block).text.toString())
        // With a url set, both the separator and the action button show.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_separator).visibility)
        activity.findViewById<View>(R.id.action).performClick()
        // The action starts an activity whose data is exactly the notification url.
        assertEquals("https://portal.fleet.example/news/van", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun withoutUrlHidesTheActionAndWithoutNotificationFinishes() {
        val activity = open(notification(null))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_separator).visibility)
        // Without a url, the separator and the action are both hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.action).visibility)
        // With no notification extra, the screen finishes during setup.
        assertTrue(open(null).isFinishing)
    }
}
