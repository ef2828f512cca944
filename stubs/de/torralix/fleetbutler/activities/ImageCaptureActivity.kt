// Stand-in: the QR-code scanner needs the camera, a device that is not here. This screen shows the
// info text it is given; closed, it answers RESULT_CANCELED. A scan's answer, the scanned text
// under ARGUMENT_SCANNED_QR_CODE, is what the camera would hand back.
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.widget.TextView

class ImageCaptureActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        setContentView(TextView(this).apply { text = intent.getStringExtra("ARGUMENT_INFO_TEXT") })
    }
}
