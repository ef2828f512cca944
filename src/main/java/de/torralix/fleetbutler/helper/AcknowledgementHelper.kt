package de.torralix.fleetbutler.helper

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import de.torralix.fleetbutler.R

object AcknowledgementHelper {
    /**
     * Shows the message as a success; onConfirmed runs when OK is tapped.
     */
    fun showSuccessDialog(activity: Activity, message: String, onConfirmed: (() -> Unit)?): MaterialDialog =
        MaterialDialog(activity).show {
            title(R.string.common_success_title)
            message(text = message)
            positiveButton(android.R.string.ok) { onConfirmed?.invoke() }
        }
}
