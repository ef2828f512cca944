package de.torralix.fleetbutler.data

import android.util.Log
import de.torralix.fleetbutler.data.remote.RemoteResource
import javax.inject.Inject

/**
 * Where failed backend answers are reported; the screens show them themselves.
 */
class ErrorsHandler @Inject constructor() {
    fun handle(failure: RemoteResource.Failure<*>) {
        Log.w("ErrorsHandler", "Backend call failed: ${failure.error}")
    }
}
