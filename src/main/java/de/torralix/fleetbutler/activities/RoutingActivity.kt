/*
 * Entry screen that forwards at once: without a stored account to the login methods screen with
 * the available methods, otherwise to the bookings list.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import de.torralix.fleetbutler.helper.LoginMethodsHelper
import de.torralix.fleetbutler_sdk.Api

/**
 * The start: signed out it opens the login methods, signed in the user's bookings.
 */
class RoutingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = if (Api.getInstance().getAccount(this) == null) {
            Intent(this, LoginMethodsActivity::class.java)
                .putParcelableArrayListExtra(LoginMethodsActivity.ARGUMENT_LOGIN_METHODS, LoginMethodsHelper.getLoginMethods())
        } else {
            Intent(this, MyBookingsActivity::class.java)
        }
        startActivity(intent)
        // Finishing keeps this routing step out of the back stack.
        finish()
    }
}
