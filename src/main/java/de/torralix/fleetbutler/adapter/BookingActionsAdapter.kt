/*
 * Static one-line list of booking actions, each row showing the action's name; all actions arrive
 * as the first page.
 */
package de.torralix.fleetbutler.adapter

import android.app.Activity
import android.content.Context
import de.torralix.fleetbutler_sdk.models.BookingAction

class BookingActionsAdapter(activity: Activity, actions: List<BookingAction>) : StaticListAdapter<BookingAction>(actions) {
    override fun getText(context: Context, item: BookingAction) = item.name
}
