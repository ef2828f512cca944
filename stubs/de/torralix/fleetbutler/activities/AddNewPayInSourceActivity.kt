// Stand-in: the native form of a payment provider, a billing service that is not rebuilt here.
// It always answers RESULT_CANCELED: nothing is paid or set up.
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.widget.TextView
import de.torralix.fleetbutler.R

class AddNewPayInSourceActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        setContentView(TextView(this).apply { setText(R.string.payin_source_provider_unavailable_text) })
    }
}
