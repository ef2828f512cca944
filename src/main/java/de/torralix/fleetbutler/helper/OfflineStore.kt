package de.torralix.fleetbutler.helper

import android.content.Context

/**
 * The caches kept on the device: one preferences file each.
 */
object OfflineStore {
    fun clear(context: Context, store: String) {
        context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
