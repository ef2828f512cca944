package de.torralix.fleetbutler.api

import android.app.Activity
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler_sdk.Callback
import org.json.JSONObject

/**
 * The app's callback: a failure is shown to the user, with the backend's message when it sent one.
 */
open class BasicCallback<T>(private val activity: Activity) : Callback<T>() {

    override fun success(data: T) {
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        if (activity.isFinishing) return
        ErrorHelper.showError(activity, ErrorHelper.messageOf(activity, error, json))
    }
}
