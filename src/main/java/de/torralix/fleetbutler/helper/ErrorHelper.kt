package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R

/**
 * Shows errors to the user in a dialog.
 */
object ErrorHelper {

    fun showError(activity: Activity, message: String) {
        if (activity.isFinishing) return
        MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
            .setTitle(R.string.common_error_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun onApiError(context: Context?, reason: String?) {
        if (context is Activity && reason != null) showError(context, reason)
    }
}
