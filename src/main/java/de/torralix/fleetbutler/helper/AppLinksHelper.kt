package de.torralix.fleetbutler.helper

import android.net.Uri
import de.torralix.fleetbutler_sdk.BuildConfig

/**
 * Tells the app's own links apart: https://<portal host>/qr/<code> is a QR-code link.
 */
object AppLinksHelper {

    enum class EnumAppLinksType { QR_CODE }

    private val appHost = Uri.parse("${BuildConfig.BACKEND_SCHEME_PRODUCTION}://${BuildConfig.BACKEND_DOMAIN_PRODUCTION}").host

    fun getAppLinksType(uri: Uri): EnumAppLinksType? {
        val segments = uri.pathSegments
        if (uri.host == appHost && segments.size == 2 && segments[0] == "qr") return EnumAppLinksType.QR_CODE
        return null
    }
}
