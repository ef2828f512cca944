/*
 * Hosts a filter screen where the user checks booking states, and reports the chosen items to a
 * listener when the apply button is pressed. The chosen items live in one list,
 * selectedBookingStates. The list is set by newInstance, kept across recreation through the
 * saved-state bundle, and handed to the view model on creation and on reset. Each list the view
 * model emits redraws the recycler view, and an empty list closes the host activity. Taps on
 * adapter rows add items to that shared list or remove them, so the apply button reports the same
 * list object.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.adapter.BookingStateFilterSettingsAdapter
import de.torralix.fleetbutler.databinding.FragmentBookingStateFilterSettingsBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.viewmodels.BookingStateFilterSettingsViewModel
import kotlinx.parcelize.Parcelize

@AndroidEntryPoint(Fragment::class)
class BookingStateFilterSettingsFragment :
    Hilt_BookingStateFilterSettingsFragment(),
    FragmentViewBindingHolder<FragmentBookingStateFilterSettingsBinding> by FragmentViewBindingHolderImpl() {

    companion object {
        private const val STATE_SELECTED_BOOKING_STATES = "STATE_SELECTED_BOOKING_STATES"

        fun newInstance(
            selectedBookingStates: ArrayList<BookingStateFilterSettingsItem>?,
            listener: BookingStateFilterSettingsListener,
        ): BookingStateFilterSettingsFragment {
            val fragment = BookingStateFilterSettingsFragment()
            // Both values are stored in fields, not fragment arguments, so after recreation only
            // the saved-state bundle and onAttach restore them.
            fragment.selectedBookingStates = selectedBookingStates
            fragment.listener = listener
            return fragment
        }
    }

    private lateinit var listener: BookingStateFilterSettingsListener

    // Components and Variables
    val viewModel: BookingStateFilterSettingsViewModel by viewModels()

    /**
     * Can become null if a restored bundle lacks the key; every use goes through safe calls, so
     * they then do nothing.
     */
    private var selectedBookingStates: ArrayList<BookingStateFilterSettingsItem>? = ArrayList()

    @Parcelize
    data class BookingStateFilterSettingsItem constructor(val filterName: String?, var checkedState: Boolean? = false) :
        Parcelable {

        companion object {
            @JvmStatic
            fun getFilterNamesList(
                bookingStateFilterSettingsItems: ArrayList<BookingStateFilterSettingsItem>,
            ): ArrayList<String> {
                val filterNames = mutableListOf<String>()
                for (bookingStateFilterSettingsItem in bookingStateFilterSettingsItems) {
                    bookingStateFilterSettingsItem.filterName?.let {
                        filterNames.add(it)
                    }
                }
                return ArrayList(filterNames)
            }
        }

        // Items are equal when their filter names match, regardless of the checked state
        override fun equals(other: Any?): Boolean {
            if (other == null || javaClass != other.javaClass) return false
            val that = other as BookingStateFilterSettingsItem
            // This name-only equality lets contains and remove in the click handler find a stored
            // item even when its checkedState differs, for example an "Open" item checked true
            // equals an "Open" item checked false.
            return filterName == null && that.filterName == null || filterName != null && filterName == that.filterName
        }

        override fun hashCode(): Int {
            // Hashes the name alone, or 0 for a null name, to agree with equals.
            return if (filterName != null) filterName.hashCode() else 0
        }

    }

    interface BookingStateFilterSettingsListener {
        fun onApplyFiltersClicked(selectedBookingStates: ArrayList<BookingStateFilterSettingsItem>?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fragment the system recreates gets no newInstance call: its host is the listener then.
        if (!::listener.isInitialized) listener = context as BookingStateFilterSettingsListener
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(STATE_SELECTED_BOOKING_STATES, selectedBookingStates)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Restores the selection before the binding block runs, so initWithData receives the
        // restored list rather than the one from newInstance.
        savedInstanceState?.let { selectedBookingStates = it.getParcelableArrayList(STATE_SELECTED_BOOKING_STATES) }
        return initBinding(FragmentBookingStateFilterSettingsBinding.inflate(layoutInflater), this) {
            observeViewModel()
            val layoutManager = LinearLayoutManager(context)
            binding?.recyclerView?.layoutManager = layoutManager
            binding?.applyFiltersButton?.setOnClickListener {
                listener.onApplyFiltersClicked(
                    selectedBookingStates
                )
            }
            viewModel.initWithData(selectedBookingStates)
        }
    }

    private fun observeViewModel() {
        observe(viewModel.bookingStatesData, ::handleGetSelectedBookingStatesChange)
    }

    fun handleGetSelectedBookingStatesChange(bookingStatesData: List<BookingStateFilterSettingsItem>) {
        // An empty emission is treated as nothing to filter and closes the whole activity instead
        // of showing an empty list.
        if (bookingStatesData.isNotEmpty()) {
            refreshRecyclerView(bookingStatesData)
        } else {
            activity?.finish()
        }
    }

    private fun refreshRecyclerView(bookingStatesArray: List<BookingStateFilterSettingsItem>) {
        // The adapter is created only on the first emission, so the click listener is attached
        // once and later emissions reuse it.
        var adapter = binding?.recyclerView?.adapter as? BookingStateFilterSettingsAdapter
        val entries = ArrayList(bookingStatesArray)
        if (adapter == null) {
            adapter = BookingStateFilterSettingsAdapter(entries)
            binding?.recyclerView?.adapter = adapter
            adapter.setListener(object : BookingStateFilterSettingsAdapter.BookingStateFilterRecyclerItemListener {
                override fun onBookingStateFilterItemClicked(bookingStateFilterItem: BookingStateFilterSettingsItem) {
                    // A false state removes the item, while true or null falls to the else branch
                    // and adds it; the contains checks keep the list free of duplicates.
                    if (bookingStateFilterItem.checkedState == false) {
                        if (selectedBookingStates?.contains(bookingStateFilterItem) == true) {
                            selectedBookingStates?.remove(bookingStateFilterItem)
                        }
                    } else {
                        if (selectedBookingStates?.contains(bookingStateFilterItem) == false) {
                            selectedBookingStates?.add(bookingStateFilterItem)
                        }
                    }
                }

            })
        }
        // Runs for new and reused adapters alike, replacing all rows and redrawing every one with
        // notifyDataSetChanged.
        adapter.setEntries(entries)
        adapter.notifyDataSetChanged()
        showRecyclerView()
    }

    fun resetFilters() {
        // Clears the list in place so the adapter's click handler and the apply button still hold
        // the same, now empty, list.
        selectedBookingStates?.clear()
        viewModel.initWithData(selectedBookingStates)
    }

    private fun showRecyclerView() {
        binding?.recyclerView?.visibility = View.VISIBLE
    }

}
