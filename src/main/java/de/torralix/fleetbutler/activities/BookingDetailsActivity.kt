/*
 * Shows one booking passed in the intent as a single padded text: its state, then its start and
 * its end as date and time, each on its own line.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.widget.TextView
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Booking

/**
 * Shows the booking handed in: its state and times.
 */
class BookingDetailsActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val booking = intent.getParcelableExtra<Booking>("ARGUMENT_BOOKING")
        // Without a booking there is nothing to show, so the screen closes at once.
        if (booking == null) {
            finish()
            return
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "#${booking.id}"
        // 16 dp in pixels; at density 2.0 the padding is 32 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            text = listOf(
                PrintHelper.bookingState(context, booking.state?.toString()),
                "${PrintHelper.getDateString(booking.from)} ${PrintHelper.getTimeString(booking.from)}",
                "${PrintHelper.getDateString(booking.until)} ${PrintHelper.getTimeString(booking.until)}"
            ).joinToString("\n")
        })
    }
}
