/*
 * Robolectric tests of the verification steps screen, which gets a DigitalLicenseCheckSdkPayload
 * through its ARGUMENT_SDK_PAYLOAD extra and runs after TestBackend.signIn. The payload helper
 * builds that payload from JSON, and open starts the activity through setup(). The steps helper
 * waits for the expected number of rows before reading their texts, so no assertion reads a
 * half-filled list.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrerex.defaultui.IxrerexActivity
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.TestBackend
import de.torralix.fleetbutler.texts
import de.torralix.fleetbutler.waitUntil
import de.torralix.fleetbutler_sdk.models.DigitalLicenseCheckSdkPayload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerificationStepsActivityTest {

    @Before
    fun signIn() = TestBackend.signIn(RuntimeEnvironment.getApplication())

    /**
     * Only the workflows given are written, because listOfNotNull drops a null one. So
     * payload("INITIATED", null) gives
     * {"ixrerex_kyx":{"license_workflow":{"status":"INITIATED","token":"lt"}}}, and payload(null,
     * null) gives {"ixrerex_kyx":{}}. The fixed tokens lt and it let a test tell which workflow a
     * launch belongs to.
     */
    private fun payload(license: String?, id: String?) = DigitalLicenseCheckSdkPayload.fromJSON(
        """{"ixrerex_kyx":{${listOfNotNull(
            license?.let { """"license_workflow":{"status":"$it","token":"lt"}""" },
            id?.let { """"id_workflow":{"status":"$it","token":"it"}""" }).joinToString(",")}}}""")

    private fun open(payload: DigitalLicenseCheckSdkPayload?): VerificationStepsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VerificationStepsActivity::class.java)
        payload?.let { intent.putExtra(VerificationStepsActivity.ARGUMENT_SDK_PAYLOAD, it) }
        return Robolectric.buildActivity(VerificationStepsActivity::class.java, intent).setup().get()
    }

    /**
     * Returns one list of view texts per row, in row order, such as [Driving licence, Pending] for
     * the first row.
     */
    private fun steps(activity: Activity, count: Int): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.verification_steps)
        waitUntil { list.childCount == count }
        return (0 until count).map { texts(list.getChildAt(it)) }
    }

    private fun subtitle(activity: Activity) = activity.findViewById<TextView>(R.id.subtitle).text.toString()

    @Test
    fun listsTheStepsAndRechecksOnTheBackendAfterTheIdentityScreen() {
        val activity = open(payload("INITIATED", "INITIATED"))
        assertEquals(listOf(listOf("Driving licence", "Pending"), listOf("ID card", "Pending")), steps(activity, 2))
        assertEquals(activity.getString(R.string.verification_steps_description_text), subtitle(activity))

        // Row 1 is the ID card row, so the started activity must carry the id_workflow token it
        // rather than the licence token lt.
        activity.findViewById<RecyclerView>(R.id.verification_steps).getChildAt(1).performClick()
        val identity = shadowOf(activity).nextStartedActivityForResult
        assertEquals(IxrerexActivity::class.java.name, identity.intent.component!!.className)
        assertEquals("it", identity.intent.getStringExtra("com.ixrerex.defaultui.IxrerexActivity.EXTRA_TOKEN"))
        assertEquals("EU", identity.intent.getStringExtra("com.ixrerex.defaultui.IxrerexActivity.EXTRA_DATACENTER"))

        // A cancelled result with no data is enough for the ID card row to turn to Uploaded while
        // the licence row stays Pending. The wait on Uploaded comes first because the change is
        // not expected at once.
        shadowOf(activity).receiveResult(identity.intent, Activity.RESULT_CANCELED, null)
        waitUntil { texts(activity.findViewById<RecyclerView>(R.id.verification_steps)).contains("Uploaded") }
        assertEquals(listOf(listOf("Driving licence", "Pending"), listOf("ID card", "Uploaded")), steps(activity, 2))
    }

    @Test
    fun allUploadedAFailedCheckAndNoStepsEachShowTheirState() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.verification_steps_all_uploaded_text),
            subtitle(open(payload("ACQUIRED", null))))

        // With neither workflow in the payload, the activity is expected to finish during setup.
        assertTrue(open(payload(null, null)).isFinishing)

        val activity = open(payload("INITIATED", null))
        steps(activity, 1)
        System.setProperty("fleetbutler.backend", "http://127.0.0.1:9")
        try {
            activity.viewModel.performDigitalLicenseCheck()
            waitUntil { activity.findViewById<View>(R.id.failure_button).visibility == View.VISIBLE }
            assertEquals(activity.getString(R.string.common_error_title), activity.findViewById<TextView>(R.id.title).text.toString())
        } finally {
            TestBackend.start()
        }
    }
}
