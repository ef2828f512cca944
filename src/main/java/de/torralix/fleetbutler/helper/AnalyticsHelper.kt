// Analytics is an outside service: this helper only logs the screen name.
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.util.Log

object AnalyticsHelper {
    @JvmStatic
    fun trackCustomScreen(activity: Activity, screenName: String) {
        Log.d("AnalyticsHelper", "screen $screenName (${activity.javaClass.simpleName})")
    }
}
