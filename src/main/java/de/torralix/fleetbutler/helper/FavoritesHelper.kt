/*
 * Empties the preferences file that keeps the favorite stations.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

object FavoritesHelper {
    fun clearAllFavoriteStations(context: Context) = OfflineStore.clear(context, "favorite_stations")
}
