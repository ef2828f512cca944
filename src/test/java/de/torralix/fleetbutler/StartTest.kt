/*
 * Checks the signed-out start. With the test backend started, RoutingActivity must launch
 * LoginMethodsActivity, which is then built from that same intent and shown. Once its list fills,
 * the test compares the visible texts and draws the window into a PNG so the screen can be viewed
 * outside the test.
 */
package de.torralix.fleetbutler

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.activities.LoginMethodsActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the launcher with the backend replacement running; a picture of what shows is saved
 * to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun signedOutTheStartShowsTheLoginMethods() {
        TestBackend.start()
        val routing = Robolectric.buildActivity(RoutingActivity::class.java).setup().get()
        // Robolectric records started activities instead of running them, so next is the intent
        // RoutingActivity fired, and its component names the target activity.
        val next = shadowOf(routing).nextStartedActivity
        assertEquals(LoginMethodsActivity::class.java.name, next.component!!.className)

        val shown = Robolectric.buildActivity(LoginMethodsActivity::class.java, next).setup().visible().get()
        val list = shown.findViewById<RecyclerView>(R.id.recycler_view)
        // The rows may not be there right after setup, so the test waits for three child views
        // before reading any text.
        waitUntil { list.childCount == 3 }
        // Empty texts are dropped, and the four non-empty ones are compared in view-tree order.
        assertEquals(listOf("Sign in", "E-mail", "Carlog", "LogWien"), texts(shown.window.decorView).filter { it.isNotEmpty() })

        val root = shown.window.decorView
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        // NATIVE graphics mode lets draw produce real pixels.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File("target/start.png")
        // outputStream fails if the target directory does not exist, relative to the test's
        // working directory.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The start shows: ${file.absolutePath}")
    }
}
