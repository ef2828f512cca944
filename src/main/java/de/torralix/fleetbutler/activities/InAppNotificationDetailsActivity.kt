/*
 * Shows one in-app notification passed in as a parcelable extra, with its title and message. An
 * action row appears only when the notification carries a URL, and tapping it hands the whole
 * notification to AppUserNotificationHelper. If the extra is missing, the screen closes at once
 * with its transition.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import de.torralix.fleetbutler.databinding.ActivityInAppNotificationDetailsBinding
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.AppUserNotificationHelper
import de.torralix.fleetbutler_sdk.models.AppUserNotification

class InAppNotificationDetailsActivity : IndividualActivity() {

    companion object {
        const val ARGUMENT_IN_APP_NOTIFICATION = "ARGUMENT_IN_APP_NOTIFICATION"
    }

    private lateinit var binding: ActivityInAppNotificationDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInAppNotificationDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The untyped getParcelableExtra overload is deprecated on newer API levels, and the
        // warning is suppressed rather than branching on the platform version.
        @Suppress("DEPRECATION")
        val inAppNotification = intent.getParcelableExtra<AppUserNotification>(ARGUMENT_IN_APP_NOTIFICATION)

        // 1. At this point we can only handle cases in which we actually got a notification
        if (inAppNotification == null) {
            overridePendingTransitionAndFinish()
            return
        }

        // 2. Set content:
        binding.title.text = inAppNotification.title
        binding.textBlock.text = inAppNotification.message

        // 3. Deal with the case that this in app notification does not contain a url to open:
        if (inAppNotification.url.isNullOrEmpty()) {
            // isNullOrEmpty treats a null URL and an empty string alike, so both hide the
            // separator and the action.
            binding.bottomSeparator.visibility = View.GONE
            binding.action.visibility = View.GONE
        } else {
            binding.bottomSeparator.visibility = View.VISIBLE
            binding.action.visibility = View.VISIBLE
        }

        // The listener is attached in both cases, but a GONE view receives no taps, so it only
        // fires when a URL exists.
        binding.action.setOnClickListener { AppUserNotificationHelper.openUserNotification(this, inAppNotification) }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation finishes this screen with its own transition rather than going to a parent
        // activity.
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(
            this,
            "in_app_notification_details"
        )
    }
}
