package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.google.i18n.phonenumbers.PhoneNumberUtil
import de.torralix.fleetbutler_sdk.Api
import java.util.Locale

object AccountHelper {

    /**
     * Copies the signed-in account's calendar subscription link; false when there is none.
     */
    @JvmStatic
    fun copyCalendarLinkToClipboard(activity: Activity): Boolean {
        val link = Api.getInstance().getAccount(activity)?.calendarSubscriptionUrl
        if (link.isNullOrEmpty()) return false
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("calendar", link))
        return true
    }

    /**
     * Region codes to their country names in the user's language, ordered by name.
     */
    fun getLocalizedListOfCountries(): LinkedHashMap<String, String> {
        val names = PhoneNumberUtil.getInstance().supportedRegions
            .associateWith { Locale("", it).displayCountry }
        return names.entries.sortedWith(compareBy({ it.value }, { it.key }))
            .associateTo(LinkedHashMap()) { it.key to it.value }
    }
}
