/*
 * Hilt-enabled application that creates the app's notification channels once the process starts,
 * before any screen opens.
 */
package de.torralix.fleetbutler

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import de.torralix.fleetbutler.helper.NotificationsHelper

@HiltAndroidApp(Application::class)
class FleetbutlerApplication : Hilt_FleetbutlerApplication() {

    override fun onCreate() {
        super.onCreate()
        NotificationsHelper.createNotificationChannels(this)
    }
}
