/*
 * Works out whether the POST_NOTIFICATIONS runtime permission still has to be requested, opens
 * NotificationPermissionActivity to request it, and registers the app's two notification channels.
 * Every member sits in a companion object with @JvmStatic, so Java callers can use them as plain
 * static methods. Callers check first and only then request, and create the channels before
 * posting under either channel ID.
 */
package de.torralix.fleetbutler.helper

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.NotificationPermissionActivity

import java.util.ArrayList

class NotificationsHelper {

    companion object{

        /**
         * The system keeps a channel ID once it has been created, so changing one of these values
         * adds a new channel instead of renaming the old one.
         */
        const val CAR_CONNECTION_NOTIFICATIONS_CHANNEL = "CAR_CONNECTION_NOTIFICATIONS_CHANNEL"
        const val REMOTE_NOTIFICATIONS_CHANNEL = "REMOTE_NOTIFICATIONS_CHANNEL"

        /**
         * @return true, when permissions need to be requested; false otherwise
         */
        @JvmStatic
        fun checkIfNeedsNotificationPermission(context: Context?): Boolean{
            // A missing context yields false, so callers skip the request instead of failing.
            if(context == null){
                return false
            }
            // Before Android 13 (TIRAMISU) notifications need no runtime grant, so the result
            // there is always false.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun requestPermissions(activity: Activity): Boolean{
            // Leaves the request itself to a separate activity and returns true at once, before
            // the user has answered.
            activity.startActivity(Intent(activity, NotificationPermissionActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold)
            return true
        }

        @JvmStatic
        fun createNotificationChannels(context: Context?){
            if(context == null){
                return
            }
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
            // Channels exist only from Android 8 (O) on, so older versions skip this block. The
            // car connection channel gets low importance, which keeps it unobtrusive, and remote
            // notifications get high importance.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                val carConnectionNotificationsChannel = NotificationChannel(
                    CAR_CONNECTION_NOTIFICATIONS_CHANNEL,
                    context.getString(R.string.notification_channel_car_connection_title),
                    NotificationManager.IMPORTANCE_LOW
                )
                val remoteNotificationsChannel = NotificationChannel(
                    REMOTE_NOTIFICATIONS_CHANNEL,
                    context.getString(R.string.notification_channel_remote_notifications_title),
                    NotificationManager.IMPORTANCE_HIGH
                )
                val channels = ArrayList<NotificationChannel>()
                channels.add(carConnectionNotificationsChannel)
                channels.add(remoteNotificationsChannel)
                notificationManager.createNotificationChannels(channels)
            }
        }
    }

}
