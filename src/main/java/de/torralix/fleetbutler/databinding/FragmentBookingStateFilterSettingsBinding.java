/*
 * Inflates the booking state filter layout and returns its root, list and apply button as typed
 * fields. Both inflate paths end in bind, which looks up each required child id in turn and, on
 * the first miss, reports that id's resource name instead of returning a half-filled binding.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Typed handles to the views of fragment_booking_state_filter_settings.xml. bind fills every field or throws.
 */
public final class FragmentBookingStateFilterSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button applyFiltersButton;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private FragmentBookingStateFilterSettingsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView, @NonNull Button applyFiltersButton) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.applyFiltersButton = applyFiltersButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookingStateFilterSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookingStateFilterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies layout params; the view is added by hand
    // below when asked.
    View root = inflater.inflate(R.layout.fragment_booking_state_filter_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookingStateFilterSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break out of this block leaves id naming the view that
    // was not found.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.apply_filters_button;
      Button applyFiltersButton = ViewBindings.findChildViewById(rootView, id);
      if (applyFiltersButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout with another root type fails here with
      // ClassCastException.
      return new FragmentBookingStateFilterSettingsBinding((LinearLayout) rootView, recyclerView, applyFiltersButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
