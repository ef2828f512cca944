package de.torralix.fleetbutler.helper

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.util.Locale

/**
 * Phone numbers: country codes, parsing and formatting.
 */
object PhoneNumberHelper {

    private val util = PhoneNumberUtil.getInstance()

    /**
     * One text per country, in the order of AccountHelper.getLocalizedListOfCountries.
     */
    val allCountriesCodeText: List<String>
        get() = AccountHelper.getLocalizedListOfCountries().keys.map { getCountryCodeText(it)!! }

    /**
     * "Germany (+49)" for "DE"; null for an unknown region.
     */
    fun getCountryCodeText(region: String?): String? {
        val code = util.getCountryCodeForRegion(region)
        if (code == 0) return null
        return "${Locale("", region!!).displayCountry} (+$code)"
    }

    /**
     * The country code ("+49") and the national number of an international number.
     */
    fun separateCountryCodeAndPhoneNumber(number: String?): Pair<String, String>? {
        val parsed = parse(number, null) ?: return null
        return Pair("+${parsed.countryCode}", util.getNationalSignificantNumber(parsed))
    }

    fun getRegionForNumber(number: String?): String? = parse(number, null)?.let { util.getRegionCodeForNumber(it) }

    /**
     * The number in international form for the region; null when there is no number.
     */
    fun populatePhoneNumber(region: String?, number: String?): String? {
        if (number.isNullOrBlank()) return null
        val parsed = parse(number, region) ?: return number.trim()
        return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    }

    private fun parse(number: String?, region: String?): Phonenumber.PhoneNumber? {
        if (number.isNullOrBlank()) return null
        return try {
            util.parse(number, region)
        } catch (e: NumberParseException) {
            null
        }
    }
}
