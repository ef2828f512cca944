/*
 * Lets the user pick a country calling code from a dialog and type a national number, then
 * combines both through PhoneNumberHelper. The view setup reads the prefilled number passed to
 * newInstance, guesses its country and shows the national part. The selected country index is
 * shared by the dialog, the title label, saved state and getFormattedNumber. The value -1 stands
 * for no country and shows the generic label.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.FragmentPhoneNumberEntryBinding
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler.helper.PhoneNumberHelper

class PhoneNumberEntryFragment : Fragment(),
    // Delegate the binding handling
    FragmentViewBindingHolder<FragmentPhoneNumberEntryBinding> by FragmentViewBindingHolderImpl() {

    /**
     * Region keys; the index chosen in the code-text dialog is used on this list, so both lists
     * are expected to line up entry by entry.
     */
    private var countriesRegionList: List<String>? = null
    private var countriesCodeTextList : Array<CharSequence>? = null
    private var selectedCountryIndex = 0
    private var phoneNumber : String? = null

    companion object {
        private const val STATE_SELECTED_COUNTRY_INDEX = "STATE_SELECTED_COUNTRY_INDEX"

        /**
         * Instantiates a new PhoneNumberEntryFragment.
         * @param phoneNumber The existing phone number to prefill, if any
         * @return A new PhoneNumberEntryFragment instance
         */
        fun newInstance(phoneNumber: String?) : PhoneNumberEntryFragment {
            // The prefill is kept in a field rather than in arguments, so it is only read by
            // onCreateView of this instance.
            val fragment = PhoneNumberEntryFragment()
            fragment.phoneNumber = phoneNumber
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        // The block reads views through binding, which the delegated holder provides once
        // initBinding has set it up.
        return FragmentPhoneNumberEntryBinding.inflate(layoutInflater).initBinding(this) {
            // Retrieve countries
            countriesRegionList = AccountHelper.getLocalizedListOfCountries().keys.toList()
            countriesCodeTextList = PhoneNumberHelper.allCountriesCodeText.toTypedArray()

            binding?.countryCodeRow?.setOnClickListener {
                // Guards against a detached fragment or lists not yet loaded; the tap then does
                // nothing.
                val context = context ?: return@setOnClickListener
                countriesRegionList ?: return@setOnClickListener
                countriesCodeTextList ?: return@setOnClickListener

                val builder = MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
                // Preselects the current index; with -1 no entry is checked.
                builder.setSingleChoiceItems(countriesCodeTextList, selectedCountryIndex)
                { dialog, which ->
                    selectedCountryIndex = which
                    // Refreshes the title first, so the choice shows up once the dialog is
                    // dismissed by this single tap.
                    updateUI()
                    dialog.dismiss()
                }
                builder.show()
            }

            // Retrieve existing phone number
            val separatedNumber = PhoneNumberHelper.separateCountryCodeAndPhoneNumber(phoneNumber)
            // -1 means no known country, either because the number's region is not in the list or
            // because the list is null. A recreated fragment keeps the country chosen before.
            selectedCountryIndex = savedInstanceState?.getInt(STATE_SELECTED_COUNTRY_INDEX) ?: countriesRegionList?.indexOf(
                PhoneNumberHelper.getRegionForNumber(phoneNumber)) ?: -1

            // Shows the country label before the number field is filled, including on recreation
            // with the restored index.
            updateUI()
            // Puts only the national part in the input; with no number or no split result the
            // field is cleared.
            binding?.phoneNumberInput?.setText(separatedNumber?.second ?: "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreateView ahead of the region lookup, so a manual choice survives
        // recreation.
        outState.putInt(STATE_SELECTED_COUNTRY_INDEX, selectedCountryIndex)
    }

    private fun updateUI() {
        var countryCodeTitle = getString(R.string.account_country_code_label)
        // With -1 the generic label stays; otherwise the region's code text is shown, and the
        // label is kept if the helper returns null.
        if(selectedCountryIndex != -1) {
            countryCodeTitle = PhoneNumberHelper.getCountryCodeText(
                countriesRegionList?.get(selectedCountryIndex)
            ) ?: countryCodeTitle
        }
        binding?.countryCodeTitle?.text = countryCodeTitle
    }

    /**
     * Returns the formatted number as string.
     */
    fun getFormattedNumber() : String? {
        val phoneNumber = binding?.phoneNumberInput?.text?.toString()
        // getOrNull turns -1 into a null region instead of throwing.
        val region = countriesRegionList?.getOrNull(selectedCountryIndex)

        // Region and number may each be null; how they are combined is left to
        // populatePhoneNumber.
        return PhoneNumberHelper.populatePhoneNumber(region, phoneNumber)
    }
}
