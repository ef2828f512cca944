package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Intent
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EmptyHash

/**
 * Clears the locally stored data after sign out and restarts the app flow
 */
class SignOutCallback(private val activity: Activity, private val isPasswordResetRequest: Boolean) : Callback<EmptyHash>() {
    /**
     * Clears every cached user store before restarting, so nothing from this account remains for
     * the next sign-in.
     */
    override fun success(empty: EmptyHash) {
        // Empty the offline stored bookings on device
        BookingHelper.clearOfflineBookings(activity)

        // Remove protocol from cache
        DamageHelper.clearOfflineRemoteDamageProtocol(activity)

        // Remove all favorite stations from cache
        FavoritesHelper.clearAllFavoriteStations(activity)

        // Empty the offline stored damages (cache) on device
        DeprecatedDamageHelper.clearOfflineRemoteDamages(activity)

        // Empty the locally stored damages on device
        DeprecatedDamageHelper.clearLocalDamages(activity)

        // Clear all offline teams
        TeamHelper.clearOfflineTeams(activity)

        // Return to the routing activity
        val intent = Intent(activity, RoutingActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops the whole back stack, so Back cannot reach
        // signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // These extras tell the routing screen that it was started by a sign-out, and whether a
        // password reset was requested.
        intent.putExtra("ARGUMENT_USER_HAS_BEEN_LOGGED_OUT", true)
        intent.putExtra("ARGUMENT_PASSWORD_RESET_REQUESTED", isPasswordResetRequest)
        activity.startActivity(intent)

        // Finish current activity on success
        activity.finish()
    }

}
