/*
 * Lists the booking actions handed in through the intent and runs the one the user taps. A tap
 * either goes straight to BookingActionHelper.handleBookingAction with the action id, or first
 * launches ImageCaptureActivity when the action requires a QR code. In that case the scanned URI
 * goes to BookingActionHelper.handleQrCodeActions. Both paths report back through the same
 * listener, which shows the global progress while work runs and then a success dialog or an error.
 * The result launcher is created as a property so it is registered before the activity starts, as
 * the Activity Result API requires.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.BookingActionsAdapter
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.AppLinksHelper
import de.torralix.fleetbutler.helper.BookingActionHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.BookingAction

class BookingActionsActivity : IndividualBluetoothConnectionAwareActivity() {

    companion object {
        const val ARGUMENT_BOOKING_ACTIONS = "ARGUMENT_BOOKING_ACTIONS"
        const val QRCODE_READER_REQUEST = 5
    }

    /**
     * Last success dialog shown by the listener; each successful action that returns a message
     * replaces it.
     */
    internal var mSuccessDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_booking_actions)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without the extra, onCreate stops here after the layout is set, so the list gets no
        // adapter and no click handling.
        val bookingActions = intent.getParcelableArrayListExtra<BookingAction>(ARGUMENT_BOOKING_ACTIONS)?: return
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = BookingActionsAdapter(this, bookingActions)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        val emptyStateView = findViewById<View>(R.id.empty)

        adapter.applyScrollListener(recyclerView = recyclerView, layoutManager = layoutManager)
        adapter.applyEmptyState(recyclerView = recyclerView, emptyState = emptyStateView)
        // enforceQrCode is nullable: only an explicit true routes through the scanner, null or
        // false runs the action directly, and a missing id is passed on as null.
        adapter.setOnItemClickListener { _, item ->
            if (item.enforceQrCode == true){
                showQrCodeReader(item.name)
            }else{
                BookingActionHelper.handleBookingAction(this, item.id?.toString(), bookingActionListener)
            }
        }
    }

    /**
     * Opens ImageCaptureActivity for scanning a qr code because a qr code is needed
     * in order to perform the action.
     */
    private fun showQrCodeReader(actionName: String?) {
        val i = Intent(this, ImageCaptureActivity::class.java)
        i.putExtra("ARGUMENT_INFO_TEXT", actionName)
        i.putExtra(
            "ARGUMENT_CAMERA_PERMISSION_TEXT",
            getString(R.string.camera_permission_qr_code_scanner_info_text)
        )
        i.putExtra("ARGUMENT_FEATURE_QR_CODE_SCAN", true)
        imageCaptureActivityResultLauncher.launch(i)
    }

    /**
     * Returns the scanned QR Codes and initiates the booking actions based on the QR Code.
     */
    private val imageCaptureActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // A cancelled scan, an empty result or a result without the scanned string ends
                // here without any message.
                result.data?:return@registerForActivityResult
                val qrCodeString = result.data?.getStringExtra("ARGUMENT_SCANNED_QR_CODE") ?: return@registerForActivityResult
                val qrCodeUri = Uri.parse(qrCodeString) ?: return@registerForActivityResult
                // Scanned codes that AppLinksHelper does not classify as QR_CODE links are
                // ignored, with nothing shown to the user.
                if (AppLinksHelper.getAppLinksType(qrCodeUri) == AppLinksHelper.EnumAppLinksType.QR_CODE){
                    BookingActionHelper.handleQrCodeActions(this, qrCodeUri, bookingActionListener)
                }
            }
        }

    /**
     * A getter, so every read builds a new listener object; each one calls back into this activity
     * and holds no state of its own.
     */
    private val bookingActionListener: BookingActionHelper.BookingActionListener
        get() = object: BookingActionHelper.BookingActionListener{
            override fun onBookingActionHandlingStarted() {
                showGlobalProgress()
            }

            // A null message only hides the progress; no dialog is shown.
            override fun onBookingActionHandlingFinished(message: String?) {
                dismissGlobalProgress()
                message?.let {
                    mSuccessDialog = AcknowledgementHelper.showSuccessDialog(
                        this@BookingActionsActivity,
                        it,
                        null
                    )
                }
            }

            // Failure mirrors success: the progress is hidden first, and a null message shows
            // nothing.
            override fun onBookingActionHandlingFailed(message: String?) {
                dismissGlobalProgress()
                message?.let { ErrorHelper.showError(this@BookingActionsActivity, it) }
            }

            override fun onReceivedCreateBookingNotification(
                appUserNotification: AppUserNotification,
                staticLinkData: Uri?
            ) {
                // unused
            }
        }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_actions")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
