/*
 * An OkHttp interceptor that forwards each request unchanged down the chain and returns that
 * response; the optional link passed in is only stored.
 */
package de.torralix.fleetbutler.interceptors

import android.content.Context

import de.torralix.fleetbutler_sdk.models.Link

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class LicenseCheckInterceptor(
    context: Context,
    private val licenseCheckLink: Link? = null
) : OfflineMockInterceptor(context) {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

}
