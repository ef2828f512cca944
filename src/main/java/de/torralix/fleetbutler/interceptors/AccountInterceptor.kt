/*
 * An OkHttp interceptor that forwards each request unchanged to the next link in the chain and
 * returns its response, while holding a settable phone number.
 */
package de.torralix.fleetbutler.interceptors

import android.content.Context

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class AccountInterceptor(
    context: Context,
    private val accountMockDataFileName: String
) : OfflineMockInterceptor(context) {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    var newPhoneNumber: String? = null
}
