/*
 * Empties the two preferences files for offline remote damages and for local damages.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

object DeprecatedDamageHelper {
    fun clearOfflineRemoteDamages(context: Context) = OfflineStore.clear(context, "offline_remote_damages")

    fun clearLocalDamages(context: Context) = OfflineStore.clear(context, "local_damages")
}
