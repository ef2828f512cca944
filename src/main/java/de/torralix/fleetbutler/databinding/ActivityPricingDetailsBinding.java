/*
 * Binds the four child views of R.layout.activity_pricing_details, whose root is a
 * NestedScrollView. The layout holds two lists, each paired with a text view for its empty state.
 * inflate builds the tree and passes the root to bind, which checks the ids in a fixed order and
 * throws on the first absent one.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class ActivityPricingDetailsBinding implements ViewBinding {
  /**
   * Typed as NestedScrollView, unlike the other bindings here, so getRoot returns that type and
   * bind casts to it.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView feesEmpty;

  @NonNull
  public final RecyclerView feesRecyclerView;

  @NonNull
  public final RecyclerView pricingDetailsRecyclerView;

  @NonNull
  public final TextView pricingEmpty;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ActivityPricingDetailsBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView feesEmpty, @NonNull RecyclerView feesRecyclerView,
      @NonNull RecyclerView pricingDetailsRecyclerView, @NonNull TextView pricingEmpty) {
    this.rootView = rootView;
    this.feesEmpty = feesEmpty;
    this.feesRecyclerView = feesRecyclerView;
    this.pricingDetailsRecyclerView = pricingDetailsRecyclerView;
    this.pricingEmpty = pricingEmpty;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPricingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPricingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the NestedScrollView itself for bind. Attaching is
    // manual, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_pricing_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPricingDetailsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported by name.
    int id;
    // Lookups run fees_empty, fees_recycler_view, pricing_details_recycler_view, pricing_empty. If
    // the second and fourth are both absent, only fees_recycler_view is reported.
    missingId: {
      id = R.id.fees_empty;
      TextView feesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (feesEmpty == null) {
        break missingId;
      }

      id = R.id.fees_recycler_view;
      RecyclerView feesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (feesRecyclerView == null) {
        break missingId;
      }

      id = R.id.pricing_details_recycler_view;
      RecyclerView pricingDetailsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pricingDetailsRecyclerView == null) {
        break missingId;
      }

      id = R.id.pricing_empty;
      TextView pricingEmpty = ViewBindings.findChildViewById(rootView, id);
      if (pricingEmpty == null) {
        break missingId;
      }

      // A root of any other class makes this cast throw ClassCastException.
      return new ActivityPricingDetailsBinding((NestedScrollView) rootView, feesEmpty,
          feesRecyclerView, pricingDetailsRecyclerView, pricingEmpty);
    }
    // Only a break reaches here, with id naming the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
