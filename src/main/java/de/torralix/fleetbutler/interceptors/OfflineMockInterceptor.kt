package de.torralix.fleetbutler.interceptors

import android.content.Context
import okhttp3.Interceptor

/**
 * Base of the interceptors that may answer requests from mock data on the device.
 */
abstract class OfflineMockInterceptor(protected val context: Context) : Interceptor
