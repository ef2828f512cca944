/*
 * Paged list of the user's bookings: each page is fetched from the backend with the selected state
 * filter names, and each row shows id with state above the start-to-end period; taps go to the
 * item click listener.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.ViewGroup
import de.torralix.fleetbutler.fragments.BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import org.json.JSONObject

/**
 * The user's bookings from the backend, a page at a time, in the selected states only.
 */
class MyBookingsAdapter(
    context: Context?,
    private var selectedStates: List<BookingStateFilterSettingsItem>?
) : PaginatedAdapter<Booking, TextRowViewHolder>() {

    /**
     * Only stores the filters; they apply from the next page request, such as after a reload.
     */
    fun setBookingStateFilters(bookingStates: List<BookingStateFilterSettingsItem>?) {
        selectedStates = bookingStates
    }

    override fun loadPage(context: Context, page: Int) {
        // Items without a filter name are dropped; with no filter list, null is sent as the
        // states.
        val states = selectedStates?.mapNotNull { it.filterName }
        Api.getInstance().getBookings(context, page, states, object : Callback<List<Booking>>() {
            override fun success(data: List<Booking>) {
                // Passing back the request context and page lets the base adapter ignore answers
                // that are out of date.
                onPageLoaded(context, page, data)
            }

            // Failures are not shown to the user; the adapter stops paging instead.
            override fun failure(error: Callback.Error, json: JSONObject?) {
                onPageLoadFailed(context, page)
            }
        })
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup) =
        TextRowViewHolder.create(parent, android.R.layout.simple_list_item_2)

    override fun onBindEntryViewHolder(holder: TextRowViewHolder, position: Int) {
        val booking = mEntries[position]
        val context = holder.itemView.context
        holder.text1.text = "#${booking.id} ${PrintHelper.bookingState(context, booking.state?.toString())}"
        holder.text2?.text = "${PrintHelper.getDateString(booking.from)} ${PrintHelper.getTimeString(booking.from)} – " +
                "${PrintHelper.getDateString(booking.until)} ${PrintHelper.getTimeString(booking.until)}"
        holder.itemView.setOnClickListener { mOnItemClickListener?.onItemClick(it, booking) }
    }
}
