package de.torralix.fleetbutler.helper

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object WebRoutesHelper {

    /**
     * Opens the URL in a Custom Tab; a null or empty URL opens nothing.
     */
    fun openUrlInChromeTab(activity: Activity, url: String?, showTitle: Boolean, urlBarHiding: Boolean, showShareMenu: Boolean) {
        if (url.isNullOrEmpty()) return
        CustomTabsIntent.Builder()
            .setShowTitle(showTitle)
            .setUrlBarHidingEnabled(urlBarHiding)
            .setShareState(if (showShareMenu) CustomTabsIntent.SHARE_STATE_ON else CustomTabsIntent.SHARE_STATE_OFF)
            .build()
            .launchUrl(activity, Uri.parse(url))
    }
}
