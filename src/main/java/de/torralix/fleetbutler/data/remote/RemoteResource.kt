package de.torralix.fleetbutler.data.remote

import de.torralix.fleetbutler_sdk.Callback

/**
 * A backend answer on its way: loading, arrived, or failed; each may carry data.
 */
sealed class RemoteResource<T>(val data: T? = null) {
    class Loading<T>(data: T? = null) : RemoteResource<T>(data)
    class Success<T>(data: T) : RemoteResource<T>(data)
    class Failure<T>(val error: Callback.Error, data: T? = null) : RemoteResource<T>(data)
}
