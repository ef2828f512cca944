package de.torralix.fleetbutler.activities

import android.content.Intent
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.models.NewPayinSourceResponse

/**
 * Opens either the web setup in a Custom Tab or the native AddNewPayInSourceActivity for the
 * response.
 */
class AddNewPayinSourceCallback(
    private val activity: PayInSourcesActivity
) : BasicCallback<NewPayinSourceResponse>(activity) {

    override fun success(newPayinSourceResponse: NewPayinSourceResponse) {
        super.success(newPayinSourceResponse)
        // Reset first and set again only for the web flow. That flow's result is picked up on
        // resume, while the native flow reports back through the result launcher.
        activity.mShouldReloadOnResume = false

        if (activity.shouldShowWebPayinSourceSetup(newPayinSourceResponse)) {
            activity.mShouldReloadOnResume = true
            WebRoutesHelper.openUrlInChromeTab(
                activity,
                newPayinSourceResponse.newPayinSourceSetupUrl,
                true,
                true,
                true
            )
        } else {
            // If the add payin source call does not explicitly trigger the opening of the web
            // flow, we're going to show the AddNewPayInSourceActivity with native UI.
            // If the user is currently trying to leave the screen, we don't do anything.
            if (activity.isFinishing) return
            val intent = Intent(activity, AddNewPayInSourceActivity::class.java)
                .apply { putExtra("ADD_PAYMENT_METHOD_DATA", newPayinSourceResponse) }
            activity.addNewPayInSourceActivityResultLauncher.launch(intent)
            // Set right after the launch so the slide applies to the new activity's entry.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.hold)
        }
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}
