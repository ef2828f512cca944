/*
 * Wraps backend calls in Kotlin flows: the digital license check emits Success or Failure from its
 * callback and completes when the callback finishes.
 */
package de.torralix.fleetbutler.data

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Link
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.json.JSONObject
import javax.inject.Inject

/**
 * Backend calls as flows of remote resources.
 */
class DataRepository @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Cold flow: each collection starts a new check request.
     */
    fun performDigitalLicenseCheck(params: Api.ParamsForPerformDigitalLicenseCheckBuilder): Flow<RemoteResource<Link?>> = callbackFlow {
        Api.getInstance().performDigitalLicenseCheck(context, params, object : Callback<Link>() {
            override fun success(data: Link) {
                // trySend does not suspend, so it can be called from the callback.
                trySend(RemoteResource.Success<Link?>(data))
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                trySend(RemoteResource.Failure<Link?>(error))
            }

            override fun finished() {
                close()
            }
        })
        // Keeps the flow open until close is called in finished; callbackFlow requires this wait.
        awaitClose()
    }
}
