/*
 * Empties the preferences file that caches teams for offline use.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

object TeamHelper {
    fun clearOfflineTeams(context: Context) = OfflineStore.clear(context, "offline_teams")
}
