package de.torralix.fleetbutler

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Account
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The backend replacement from stubs/, started once, with the Api pointed at it. */
object TestBackend {
    private var server: BackendServer? = null

    fun start() {
        val running = server ?: BackendServer(File(BackendServer.SEED)).also { server = it }
        System.setProperty("fleetbutler.backend", running.url)
    }

    /** Signs the seed user in, on this thread. */
    fun signIn(context: Context, password: String = "drive-safely") {
        start()
        val callback = object : Callback<Account>() {
            override fun success(data: Account) {}
        }
        callback.setAsync(false)
        Api.getInstance().login(context, "driver@fleet.example", password, callback)
    }
}

/** Runs the main looper until the condition holds, while the backend answers on other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" + debugState() }
        Thread.sleep(10)
    }
}

/** Every text shown in the view tree. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
var debugState: () -> String = { "" }
