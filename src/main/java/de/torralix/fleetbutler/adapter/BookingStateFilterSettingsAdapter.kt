/*
 * Filter list for booking states: each item is a checkable row labelled with the printed state,
 * and tapping it toggles the item's stored checked flag in place and passes the item to a listener
 * set through setListener.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.fragments.BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem
import de.torralix.fleetbutler.helper.PrintHelper

/**
 * The booking states with a check mark each; a tap flips the item and tells the listener.
 */
class BookingStateFilterSettingsAdapter(private var entries: List<BookingStateFilterSettingsItem>) :
    RecyclerView.Adapter<BookingStateFilterSettingsAdapter.ViewHolder>() {

    interface BookingStateFilterRecyclerItemListener {
        fun onBookingStateFilterItemClicked(bookingStateFilterItem: BookingStateFilterSettingsItem)
    }

    class ViewHolder(val checkedText: CheckedTextView) : RecyclerView.ViewHolder(checkedText)

    /**
     * Null until setListener is called; taps before that only toggle.
     */
    private var listener: BookingStateFilterRecyclerItemListener? = null

    /**
     * Only replaces the list; the view is not notified here, so the caller must refresh it.
     */
    fun setEntries(entries: List<BookingStateFilterSettingsItem>) {
        this.entries = entries
    }

    fun setListener(listener: BookingStateFilterRecyclerItemListener) {
        this.listener = listener
    }

    override fun getItemCount() = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false) as CheckedTextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = entries[position]
        holder.checkedText.text = PrintHelper.bookingState(holder.itemView.context, item.filterName)
        // A null checked state shows as unchecked.
        holder.checkedText.isChecked = item.checkedState == true
        holder.itemView.setOnClickListener {
            // Flips in place: null or false becomes true, true becomes false; the listener is
            // called afterwards, so it sees the new state.
            item.checkedState = item.checkedState != true
            holder.checkedText.isChecked = item.checkedState == true
            listener?.onBookingStateFilterItemClicked(item)
        }
    }
}
