/*
 * Empties the preferences file holding the offline remote damage protocol.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

object DamageHelper {
    fun clearOfflineRemoteDamageProtocol(context: Context) = OfflineStore.clear(context, "offline_remote_damage_protocol")
}
