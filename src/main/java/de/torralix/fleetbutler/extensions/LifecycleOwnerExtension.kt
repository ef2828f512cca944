package de.torralix.fleetbutler.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource

fun <T> LifecycleOwner.observe(liveData: LiveData<T>, action: (T) -> Unit) {
    liveData.observe(this) { it?.let(action) }
}

/**
 * Like observe, and hands each failure to the errors handler before the action sees it.
 */
@Suppress("UNCHECKED_CAST")
fun <T> LifecycleOwner.observe(liveData: LiveData<RemoteResource<T?>>, action: (RemoteResource<T>) -> Unit, errorsHandler: ErrorsHandler) {
    liveData.observe(this) {
        if (it is RemoteResource.Failure) errorsHandler.handle(it)
        action(it as RemoteResource<T>)
    }
}
