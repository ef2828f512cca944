/*
 * Two callbacks for the time range chooser: one checks a car for the chosen range and either
 * passes the range to the fragment's listener or shows why it cannot, the other forwards an
 * availability answer or failure to the fragment.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot
import de.torralix.fleetbutler_sdk.models.Car
import org.json.JSONObject

/**
 * The car check: a car free for the selected range hands the range on, else the reason shows.
 */
class ChooseTimeRangeCarCallback(
    private val activity: Activity,
    private val fragment: ChooseTimeRangeFragment
) : BasicCallback<Car>(activity) {

    override fun success(data: Car) {
        // A null availability counts as unavailable, as does false.
        if (data.available == true) {
            fragment.listener?.onSetResultsAndFinish(fragment.selectedFromCalendar, fragment.selectedUntilCalendar)
        } else {
            // Without a reason from the backend a generic unavailable text is shown.
            ErrorHelper.onApiError(activity, data.unavailabilityReason ?: activity.getString(R.string.car_unavailable_error))
        }
    }

    /**
     * Only a BaseActivity has the global progress to dismiss; other activities are left alone.
     */
    override fun finished() {
        (activity as? BaseActivity)?.dismissGlobalProgress()
    }
}

class ChooseTimeRangeAvailableRangeCallback(
    private val activity: Activity,
    private val fragment: ChooseTimeRangeFragment
) : Callback<AvailabilitySlot>() {

    override fun success(data: AvailabilitySlot) {
        fragment.onAvailabilityRequestSuccess(data)
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        fragment.onAvailabilityRequestFailed()
    }
}
