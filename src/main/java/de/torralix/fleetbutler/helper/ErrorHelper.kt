/*
 * Builds the text for a failed call and the OK-only error dialog; onApiError is the lenient entry
 * that accepts any context and a missing reason.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.Callback
import org.json.JSONObject

/**
 * Shows errors to the user in a dialog.
 */
object ErrorHelper {

    fun showError(activity: Activity, message: String) {
        // A finishing activity gets no dialog, as it would be shown on a window about to go.
        if (activity.isFinishing) return
        MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
            .setTitle(R.string.common_error_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * The backend's message, else what the kind of failure tells the user.
     */
    fun messageOf(context: Context, error: Callback.Error, json: JSONObject?): String =
        json?.optString("message")?.takeIf { it.isNotEmpty() }
            ?: context.getString(if (error == Callback.Error.NO_CONNECTION) R.string.common_error_no_connection_error else R.string.common_error_failure_error)

    fun onApiError(context: Context?, reason: String?) {
        // Nothing is shown for a non-activity context or a null reason.
        if (context is Activity && reason != null) showError(context, reason)
    }
}
