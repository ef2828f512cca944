/*
 * Runs BookingStateCheckerWorker directly through TestWorkerBuilder, one booking id at a time.
 * Before each test it signs in and seeds the finishing_bookings preferences with ids 101, 103 and
 * 105. The first test reads the notifications the worker posts and the set it leaves behind. The
 * second checks the notification channels and the permission helpers of NotificationsHelper.
 */
package de.torralix.fleetbutler.workers

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.testing.TestWorkerBuilder
import androidx.work.workDataOf
import de.torralix.fleetbutler.TestBackend
import de.torralix.fleetbutler.activities.NotificationPermissionActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.NotificationsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class BookingStateCheckerWorkerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val notifications = context.getSystemService(NotificationManager::class.java)

    @Before
    fun signInAndMarkFinishing() {
        TestBackend.signIn(context)
        // The ids are stored as strings, and commit() makes them readable before any worker runs.
        context.getSharedPreferences("finishing_bookings", Context.MODE_PRIVATE).edit()
            .putStringSet("ids", setOf("101", "103", "105")).commit()
    }

    /**
     * A null id gives empty input data. doWork() is called on the test thread, so each result and
     * its side effects are in place when check returns.
     */
    private fun check(bookingId: Int?): ListenableWorker.Result {
        val input = if (bookingId != null) workDataOf(BookingStateCheckerWorker.ARGUMENT_BOOKING_ID to bookingId) else workDataOf()
        return TestWorkerBuilder<BookingStateCheckerWorker>(context, Executors.newSingleThreadExecutor(), input).build().doWork()
    }

    @Test
    fun aStillRunningFinishingBookingIsNotifiedAndAFinishedOneUnmarked() {
        assertEquals(ListenableWorker.Result.success(), check(101))
        // The notification id is the booking id, and its content intent opens RoutingActivity with
        // booking_id as a string.
        val notification = shadowOf(notifications).getNotification(101)
        assertEquals("REMOTE_NOTIFICATIONS_CHANNEL", notification.channelId)
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(RoutingActivity::class.java.name, opens.component!!.className)
        assertEquals("101", opens.getStringExtra("booking_id"))
        assertEquals(ListenableWorker.Result.success(), check(105))
        // Rechecked after 105 was notified: this fails if the pending intent made for 105 replaced
        // the extras of the one for 101.
        assertEquals("101", shadowOf(notification.contentIntent).savedIntent.getStringExtra("booking_id"))

        // For 103 the worker still succeeds, but it posts nothing and removes 103 from the set
        // while 101 stays marked.
        assertEquals(ListenableWorker.Result.success(), check(103))
        assertNull(shadowOf(notifications).getNotification(103))
        assertFalse(BookingHelper.isFinishing(context, 103))
        assertTrue(BookingHelper.isFinishing(context, 101))

        // 102 was never marked, so it succeeds without a notification. A missing id is the only
        // case shown that returns failure.
        assertEquals(ListenableWorker.Result.success(), check(102))
        assertNull(shadowOf(notifications).getNotification(102))
        assertEquals(ListenableWorker.Result.failure(), check(null))
    }

    @Test
    fun channelsExistAndThePermissionIsAskedForWhenMissing() {
        assertNotNull(notifications.getNotificationChannel(NotificationsHelper.REMOTE_NOTIFICATIONS_CHANNEL))
        assertNotNull(notifications.getNotificationChannel(NotificationsHelper.CAR_CONNECTION_NOTIFICATIONS_CHANNEL))

        // Before the grant, the shadowed app lacks POST_NOTIFICATIONS, so permission is needed;
        // granting it turns the answer to false.
        assertTrue(NotificationsHelper.checkIfNeedsNotificationPermission(context))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertFalse(NotificationsHelper.checkIfNeedsNotificationPermission(context))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // requestPermissions is expected to return true and start NotificationPermissionActivity
        // from the given activity.
        assertTrue(NotificationsHelper.requestPermissions(activity))
        assertEquals(NotificationPermissionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
