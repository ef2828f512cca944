/*
 * Opens a notification's URL in a Custom Tab with title and share menu on, URL bar hiding off.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import de.torralix.fleetbutler_sdk.models.AppUserNotification

object AppUserNotificationHelper {
    fun openUserNotification(activity: Activity, notification: AppUserNotification) {
        WebRoutesHelper.openUrlInChromeTab(activity, notification.url, true, false, true)
    }
}
