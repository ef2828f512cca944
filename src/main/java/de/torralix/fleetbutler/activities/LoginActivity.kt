/*
 * Login screen: checks both fields locally, then sends them to the backend while a progress bar
 * shows; on success it restarts the app at RoutingActivity in a fresh task.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Account

/**
 * Signs in with e-mail and password, then starts the app anew through RoutingActivity.
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.login_button).setOnClickListener { login() }
    }

    private fun login() {
        // Only the e-mail is trimmed; the password is sent exactly as typed.
        val email = findViewById<EditText>(R.id.email).text.toString().trim()
        val password = findViewById<EditText>(R.id.password).text.toString()
        // Empty input never reaches the backend; the user sees an error instead.
        if (email.isEmpty() || password.isEmpty()) {
            ErrorHelper.showError(this, getString(R.string.login_empty_fields_error))
            return
        }
        showGlobalProgress()
        Api.getInstance().login(this, email, password, object : BasicCallback<Account>(this) {
            override fun success(data: Account) {
                // Clearing the task removes the login screens from the back stack, so back does
                // not return to them.
                startActivity(Intent(this@LoginActivity, RoutingActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                finish()
            }

            // The progress bar is hidden here in the callback's end hook, not in success.
            override fun finished() {
                dismissGlobalProgress()
            }
        })
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "login")
    }
}
