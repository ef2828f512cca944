/*
 * Lists the login methods passed in as a parcelable list extra, and finishes at once if that list
 * is absent. A close button appears only when the ARGUMENT_SHOULD_SHOW_CLOSE extra is true.
 * Tapping an item branches on its type: EMAIL opens LoginActivity with this screen's extras
 * forwarded, two SSO types open fixed web addresses through WebRoutesHelper, and any other type
 * does nothing. The exit transition is overridden to do nothing, and the close button's position
 * is adjusted for display cutouts once the window is attached.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.LoginMethodsAdapter
import de.torralix.fleetbutler.extensions.adjustToolbarMarginForNotch
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LoginMethodsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import java.util.Locale

class LoginMethodsActivity : BaseActivity() {

    companion object {
        const val ARGUMENT_LOGIN_METHODS = "ARGUMENT_LOGIN_METHODS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_methods)
        PrintHelper.setTransparentStatusBar(window)

        @Suppress("DEPRECATION")
        val loginMethods = intent.getParcelableArrayListExtra<LoginMethodsHelper.LoginMethod>(ARGUMENT_LOGIN_METHODS)
        if (loginMethods == null) {
            finish()
            return
        }


        // The key is a literal here rather than a companion constant, so callers must use the
        // exact same string.
        if (intent.getBooleanExtra("ARGUMENT_SHOULD_SHOW_CLOSE", false)) {
            val closeButton = findViewById<View>(R.id.close_button)
            closeButton.visibility = View.VISIBLE
            closeButton.setOnClickListener {
                finish()
                // Runs after finish(), but the override below makes it a no-op, so closing has no
                // exit animation.
                overridePendingTransitionExit()
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = LoginMethodsAdapter(this, loginMethods)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter.applyScrollListener(recyclerView, LinearLayoutManager(this))

        adapter.setOnItemClickListener { _: View?, item: LoginMethodsHelper.LoginMethod ->
            when (item.type) {

                LoginMethodsHelper.EnumLoginMethod.EMAIL -> {
                    showEmailLogin()
                }

                LoginMethodsHelper.EnumLoginMethod.CARLOG -> {
                    // The "%s%s" format only joins the base address and the SSO path, so the
                    // locale has no effect on the resulting string.
                    val url = String.format(Locale.getDefault(), "%s%s", "https://portal.fleet-portal.example", "/auth/sso/carlog")
                    showWebLogin(url)
                }

                LoginMethodsHelper.EnumLoginMethod.LOGWIEN -> {
                    val url = "https://portal.sharing-partner.example/auth/sso/logwien"
                    showWebLogin(url)
                }

                else -> {
                }

            }
        }
    }

    internal fun showEmailLogin() {
        val intent = Intent(this, LoginActivity::class.java)

        // Forward bundle
        val extras = getIntent().extras
        if (extras != null) {
            // All extras are passed on, including ARGUMENT_LOGIN_METHODS and the close flag, so
            // LoginActivity receives the same bundle this screen was started with.
            intent.putExtras(extras)
        }

        startActivity(intent)
    }

    private fun showWebLogin(url: String) {
        WebRoutesHelper.openUrlInChromeTab(
                this,
                url,
                true,
                false,
                true
        )
    }

    /**
     * Adjusts the close button margin for a display cutout.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The margin is adjusted whether or not the close button was made visible in onCreate.
        val closeButton: View = findViewById(R.id.close_button)
        adjustToolbarMarginForNotch(window, closeButton)
    }

    override fun overridePendingTransitionExit() {
        // No exit transition.
    }

    public override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "login_methods")
    }
}
