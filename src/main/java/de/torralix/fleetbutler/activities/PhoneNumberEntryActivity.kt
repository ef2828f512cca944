/*
 * A modal that hosts PhoneNumberEntryFragment, seeded with the number from ARGUMENT_PHONE_NUMBER.
 * The save button returns the fragment's formatted number under that same key with RESULT_OK, then
 * closes.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.PhoneNumberEntryFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

class PhoneNumberEntryActivity : RoundEdgeModalActivity() {

    companion object {
        const val ARGUMENT_PHONE_NUMBER = "ARGUMENT_PHONE_NUMBER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModalTitle(getString(R.string.account_mobile_number_label))

        // This may be null if the caller passed no number, and it is handed to the fragment
        // unchanged.
        val initialPhoneNumber = intent.getStringExtra(ARGUMENT_PHONE_NUMBER)
        // After recreation the restored fragment stays, with what the user typed, and the save
        // button reads from it.
        val fragment = supportFragmentManager.findFragmentById(R.id.container_frame) as? PhoneNumberEntryFragment
            ?: PhoneNumberEntryFragment.newInstance(initialPhoneNumber)

        // The transaction runs only on first creation, because on recreation the fragment found
        // above is already attached.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container_frame, fragment)
                .commit()
        }

        setSecondaryButton(getString(R.string.common_save)) {
            val intent = Intent().apply {
                // Input and result use the same key, so the caller reads the edited number back
                // with ARGUMENT_PHONE_NUMBER.
                putExtra(ARGUMENT_PHONE_NUMBER, fragment.getFormattedNumber())
            }
            setResult(RESULT_OK, intent)
            finishActivity()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "phone_number_entry")
    }
}
