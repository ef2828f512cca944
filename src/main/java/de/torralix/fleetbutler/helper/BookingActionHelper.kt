/*
 * Starts a booking action by id or the actions behind a scanned QR code, telling the listener
 * first that handling started and then, through one shared callback, that it finished with the
 * backend's message or failed with a readable error.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.net.Uri
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import org.json.JSONObject

/**
 * Runs booking actions on the backend and reports to a listener.
 */
object BookingActionHelper {

    /**
     * Started is called before each request; finished or failed follows once the backend answers.
     */
    interface BookingActionListener {
        fun onBookingActionHandlingStarted()
        fun onBookingActionHandlingFinished(message: String?)
        fun onBookingActionHandlingFailed(message: String?)
        fun onReceivedCreateBookingNotification(appUserNotification: AppUserNotification, staticLinkData: Uri?)
    }

    fun handleBookingAction(activity: Activity, actionId: String?, listener: BookingActionListener) {
        // A null id returns before the listener hears anything, so no started call goes
        // unanswered.
        actionId ?: return
        listener.onBookingActionHandlingStarted()
        Api.getInstance().performBookingAction(activity, actionId, reporting(activity, listener))
    }

    /**
     * Runs the actions that the scanned QR code (its last path segment) names.
     */
    fun handleQrCodeActions(activity: Activity, uri: Uri, listener: BookingActionListener) {
        // A URI without path segments is ignored the same way.
        val code = uri.lastPathSegment ?: return
        listener.onBookingActionHandlingStarted()
        Api.getInstance().performQrCodeActions(activity, code, reporting(activity, listener))
    }

    private fun reporting(activity: Activity, listener: BookingActionListener) = object : Callback<AppUserNotification>() {
        override fun success(data: AppUserNotification) {
            listener.onBookingActionHandlingFinished(data.message)
        }

        override fun failure(error: Callback.Error, json: JSONObject?) {
            // Failures become user text through ErrorHelper.messageOf before reaching the
            // listener.
            listener.onBookingActionHandlingFailed(ErrorHelper.messageOf(activity, error, json))
        }
    }
}
