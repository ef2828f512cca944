/*
 * Tests two request callbacks against real activities. SignOutCallback gets a plain activity whose
 * preference files, named in caches, each hold one entry; it must empty them, restart at
 * RoutingActivity in a fresh task and finish the activity. AddNewPayinSourceCallback gets a
 * signed-in PayInSourcesActivity; it must open the setup URL or the native form, and hide the
 * global progress when finished.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.TestBackend
import de.torralix.fleetbutler.activities.AddNewPayInSourceActivity
import de.torralix.fleetbutler.activities.AddNewPayinSourceCallback
import de.torralix.fleetbutler.activities.PayInSourcesActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.waitUntil
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.NewPayinSourceResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {

    private val caches = listOf("offline_bookings", "offline_remote_damage_protocol", "favorite_stations",
        "offline_remote_damages", "local_damages", "offline_teams")

    @Test
    fun signOutEmptiesEveryCacheAndStartsTheAppAnew() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // commit() writes synchronously, so every file holds its entry before the callback runs.
        caches.forEach { activity.getSharedPreferences(it, Context.MODE_PRIVATE).edit().putString("entry", "x").commit() }

        // The test passes true here and then expects ARGUMENT_PASSWORD_RESET_REQUESTED to be set
        // on the restart intent.
        SignOutCallback(activity, true).success(EmptyHash())
        waitUntil { true }

        caches.forEach { assertTrue(it, activity.getSharedPreferences(it, Context.MODE_PRIVATE).all.isEmpty()) }
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(RoutingActivity::class.java.name, restart.component!!.className)
        // The flags are compared as a whole, so any extra flag on the restart intent fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags)
        assertTrue(restart.getBooleanExtra("ARGUMENT_USER_HAS_BEEN_LOGGED_OUT", false))
        assertTrue(restart.getBooleanExtra("ARGUMENT_PASSWORD_RESET_REQUESTED", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aNewPayinSourceOpensTheWebSetupOrTheNativeFormAndEndsTheProgress() {
        TestBackend.signIn(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(PayInSourcesActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.childCount == 2 }
        // Kept so the test can later tell, by identity, whether the list got a new adapter.
        val firstAdapter = list.adapter

        // Shown first, so the later visibility check proves that finished() hid it.
        activity.showGlobalProgress()
        val callback = AddNewPayinSourceCallback(activity)
        callback.success(NewPayinSourceResponse().apply { newPayinSourceSetupUrl = "https://pay.example/setup/1" })
        callback.finished()
        assertEquals("https://pay.example/setup/1", shadowOf(activity).nextStartedActivity.dataString)
        // The progress bar is looked for only among the direct children of the content view; first
        // throws if there is none, which fails the test.
        val progress = (activity.findViewById<ViewGroup>(android.R.id.content)).let { content ->
            (0 until content.childCount).map { content.getChildAt(it) }.first { it is ProgressBar }
        }
        assertEquals(View.GONE, progress.visibility)

        // Pausing and resuming the same activity is expected to give the list a new adapter
        // holding the two rows again. The !== check compares references, so a reused adapter does
        // not count.
        controller.pause().resume()
        waitUntil { list.adapter !== firstAdapter && list.childCount == 2 }
        assertNotSame(firstAdapter, list.adapter)

        // Without a setup URL, the same callback starts AddNewPayInSourceActivity for a result
        // instead of opening a URL.
        callback.success(NewPayinSourceResponse())
        val native = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AddNewPayInSourceActivity::class.java.name, native.component!!.className)
        assertTrue(native.hasExtra("ADD_PAYMENT_METHOD_DATA"))
    }
}
