/*
 * Shows bookings in a list that can be narrowed by booking state, with a removable chip for each
 * selected state and a badge when any filter is set. The activity owns the selected-state list. It
 * hands the list to a filter settings screen and reads back a replacement when that screen returns
 * RESULT_OK. It then redraws the chips and pushes the list into a nested fragment, which is
 * created on the first filter application and afterwards only receives new filters for its adapter
 * to reload. Tapping a booking fetches it through the API under a global progress indicator and
 * opens the details screen; returning from it reloads the list.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.MyBookingsAdapter;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.fragments.BookingStateFilterSettingsFragment;
import de.torralix.fleetbutler.helper.AccountHelper;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;

import java.util.ArrayList;

public class MyBookingsActivity extends IndividualActivity {

    /**
     * Boolean intent extra; when true, onCreate preselects the RUNNING and FINISHED states before
     * the first load.
     */
    public static final String ARGUMENT_SHOW_OPEN_DRIVERS_LOGS = "argument_show_open_drivers_logs";

    /**
     * Current state filter; an empty list means no filter, so the badge is hidden and no chips are
     * shown.
     */
    private ArrayList<BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem> mBookingStatesSelected = new ArrayList<>();
    /**
     * Stays null until setBookingStateFilters first creates the fragment; later filter changes go
     * to this instance.
     */
    public BookingsFragment mFragment;
    /**
     * Registered in a field initializer so registration happens before the activity is started,
     * which the result API requires.
     */
    private final ActivityResultLauncher<Intent> mBookingStateFilterSettingsActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handlePassedFilterResults
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookings);
        ActivityExtensionKt.setupToolbarWithHome(this);

        // The confirmation dialog is shown only when copying the calendar link reports success.
        findViewById(R.id.subscribe_calendar).setOnClickListener(v -> {
            if (AccountHelper.copyCalendarLinkToClipboard(this)) {
                final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this,
                        R.style.WhiteLabelAlertDialog);
                alertDialog.setMessage(R.string.calendar_subscription_copy_link_message_android);
                alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            }
        });

        // Preselect running and finished bookings when open drivers' logs were requested
        if (getIntent().getBooleanExtra(ARGUMENT_SHOW_OPEN_DRIVERS_LOGS, false)) {
            BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem bookingStateRunningItem = new BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem(EnumBookingState.RUNNING.toString(), true);
            BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem bookingStateFinishedItem = new BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem(EnumBookingState.FINISHED.toString(), true);
            mBookingStatesSelected.add(bookingStateRunningItem);
            mBookingStatesSelected.add(bookingStateFinishedItem);
        }

        // Builds the fragment with the current selection (possibly the preselection above) and
        // draws the matching chips.
        reloadBookings();
        final View filterSettingsLayout = findViewById(R.id.filter_settings_layout);
        filterSettingsLayout.setOnClickListener(v -> onShowBookingStateFilterSettingsClicked());
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "my_bookings");
    }

    private void onShowBookingStateFilterSettingsClicked() {
        final Intent startIntent = new Intent(this, BookingStateFilterSettingsActivity.class);
        // Sends the current selection so the settings screen receives what is already chosen.
        startIntent.putExtra(BookingStateFilterSettingsActivity.ARGUMENT_BOOKING_STATES_SELECTED, mBookingStatesSelected);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mBookingStateFilterSettingsActivityResultLauncher.launch(startIntent);
        // Must follow the launch so the slide-up animation applies to the opening screen.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * Cancelled results or a missing data intent leave the filters untouched; if the data lacks
     * the extra, the old list is reapplied unchanged.
     */
    private void handlePassedFilterResults(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (data.hasExtra(BookingStateFilterSettingsActivity.ARGUMENT_BOOKING_STATES_SELECTED))
                    mBookingStatesSelected = data.getParcelableArrayListExtra(BookingStateFilterSettingsActivity.ARGUMENT_BOOKING_STATES_SELECTED);
                updateFilters();
            }
        }
    }

    private void updateFilters() {
        // Badge visibility follows isFilterApplied, which also treats a null list as no filter.
        findViewById(R.id.filter_badge).setVisibility(isFilterApplied() ? View.VISIBLE : View.GONE);
        setFiltersChips();
        setBookingStateFilters(mBookingStatesSelected);
    }

    private boolean isFilterApplied() {
        return mBookingStatesSelected != null && !mBookingStatesSelected.isEmpty();
    }

    private void setFiltersChips() {
        ChipGroup chipGroup = findViewById(R.id.filter_chip_group);
        // Chips are rebuilt from scratch on each call, so a state removed from the list loses its
        // chip.
        chipGroup.removeAllViews();
        for (BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem item : mBookingStatesSelected) {
            Chip newChip = getFilterChipFromFilterItem(item);
            chipGroup.addView(newChip);
        }
    }

    private Chip getFilterChipFromFilterItem(BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem item) {
        Chip newChip = new Chip(this);
        // Each chip gets a fresh view id because it is created in code rather than inflated.
        int chipId = ViewCompat.generateViewId();
        newChip.setId(chipId);
        // The item is stored as the tag so the close handler knows which entry to drop.
        newChip.setTag(item);
        newChip.setText(PrintHelper.bookingState(this, item.getFilterName()));
        newChip.setChipBackgroundColorResource(R.color.colorLightLightGray);
        newChip.setCloseIconVisible(true);
        newChip.setTextColor(getResources().getColor(R.color.colorTextDark));
        newChip.setOnCloseIconClickListener(v -> {
            BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem chipFilterItem = (BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem) v.getTag();
            // ArrayList.remove matches by equals; updateFilters then redraws the chips and reloads
            // the list with the shortened filter.
            mBookingStatesSelected.remove(chipFilterItem);
            updateFilters();
        });
        return newChip;
    }

    private void setBookingStateFilters(ArrayList<BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem> bookingStatesSelected) {
        // Skips fragment work once the activity is closing, so no transaction is committed on a
        // finishing host.
        if (isFinishing())
            return;

        if (mFragment != null) {
            mFragment.setBookingStateFilters(bookingStatesSelected);
        } else if (!isFinishing()) {
            // commitAllowingStateLoss avoids the exception a plain commit throws once the activity
            // state has been saved.
            mFragment = BookingsFragment.newInstance(bookingStatesSelected);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, mFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Example on first call: setBookingStateFilters creates the fragment, then updateFilters
     * passes the same list to it; the commit has not attached the fragment yet, so its getContext
     * check returns early and only one load happens.
     */
    public void reloadBookings() {
        setBookingStateFilters(mBookingStatesSelected);
        updateFilters();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing with its own transition replaces default up navigation, so false is returned.
        overridePendingTransitionAndFinish();
        return false;
    }


    public static class BookingsFragment extends Fragment {

        /**
         * Reloads on every result code, so changes made on the details screen show up when the
         * user comes back.
         */
        private final ActivityResultLauncher<Intent> mBookingActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity instanceof MyBookingsActivity) {
                        ((MyBookingsActivity) fragmentActivity).reloadBookings();
                    }
                }
        );
        private static final String ARGUMENT_BOOKING_STATES_SELECTED = "ARGUMENT_BOOKING_STATES_SELECTED";
        private ArrayList<BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem> mSelectedBookingStates;
        private MyBookingsAdapter mAdapter;

        /**
         * Filters go into the arguments bundle so they are restored if the system recreates the
         * fragment.
         */
        public static BookingsFragment newInstance(ArrayList<BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem> bookingStatesSelected) {
            final BookingsFragment fragment = new BookingsFragment();
            final Bundle args = new Bundle();
            args.putParcelableArrayList(ARGUMENT_BOOKING_STATES_SELECTED, bookingStatesSelected);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                mSelectedBookingStates = getArguments().getParcelableArrayList(ARGUMENT_BOOKING_STATES_SELECTED);
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.layout_recycler_view_and_empty_state, container, false);

            final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            // The adapter starts with the filters from the arguments; later changes arrive through
            // setBookingStateFilters.
            mAdapter = new MyBookingsAdapter(getContext(), mSelectedBookingStates);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // Only the booking id is passed on; showBooking fetches the full booking before
            // opening details.
            mAdapter.setOnItemClickListener((v, booking) -> onBookingClicked(booking.id));
            mAdapter.applyScrollListener(recyclerView, layoutManager);
            mAdapter.applyEmptyState(recyclerView, view.findViewById(R.id.empty));

            return view;
        }

        private void onBookingClicked(Integer bookingId) {
            showBooking(bookingId);
        }

        private void showBooking(Integer bookingId) {
            final BaseActivity activity = (BaseActivity) getActivity();
            // Without a host activity or an id no request is made, and any progress indicator is
            // dismissed.
            if (activity == null || bookingId == null) {
                dismissGlobalProgress();
                return;
            }

            showGlobalProgress();
            Api.getInstance().getBooking(activity, bookingId, new BasicCallback<Booking>(activity) {
                @Override
                public void success(Booking booking) {
                    super.success(booking);
                    // The booking has loaded, but navigation is skipped if the host is closing.
                    if (activity.isFinishing())
                        return;
                    final Intent bookingDetailsIntent = new Intent(activity, BookingDetailsActivity.class);
                    bookingDetailsIntent.putExtra("ARGUMENT_BOOKING", booking);
                    // Booking again is allowed only for bookings whose state BookingHelper reports
                    // as finished.
                    bookingDetailsIntent.putExtra("ARGUMENT_ALLOW_BOOKING_AGAIN", BookingHelper.isFinished(booking.state));
                    BookingsFragment.this.mBookingActivityResultLauncher.launch(bookingDetailsIntent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                }

                @Override
                public void finished() {
                    super.finished();
                    // Dismisses the indicator that showBooking started, in the callback's finished
                    // hook instead of in success.
                    BookingsFragment.this.dismissGlobalProgress();
                }
            });
        }

        void setBookingStateFilters(ArrayList<BookingStateFilterSettingsFragment.BookingStateFilterSettingsItem> bookingStatesSelected) {
            // Ignored before the fragment is attached; mAdapter is only created in onCreateView.
            if (getContext() == null)
                return;
            // Replaces the adapter's filters, then reload fetches the list again with them.
            mAdapter.setBookingStateFilters(bookingStatesSelected);
            mAdapter.reload(getContext(), false);
        }

        private void showGlobalProgress() {
            // Progress is shown only when the host is a MyBookingsActivity; any other host gets no
            // indicator.
            if (getActivity() instanceof MyBookingsActivity)
                ((MyBookingsActivity) getActivity()).showGlobalProgress();
        }

        private void dismissGlobalProgress() {
            if (getActivity() instanceof MyBookingsActivity)
                ((MyBookingsActivity) getActivity()).dismissGlobalProgress();
        }
    }

}
