/*
 * Binds the eleven child views of R.layout.activity_organization_offers under a ConstraintLayout
 * root. The layout includes a swipe-to-refresh list, an empty-state group, a failure button and
 * two separators. inflate creates the tree and hands its root to bind. bind checks the ids in
 * alphabetical field order and reports the first that is absent, so any binding it returns holds a
 * non-null reference for every field.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class ActivityOrganizationOffersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyDescription;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final MaterialButton failureButton;

  @NonNull
  public final RecyclerView organizationOffers;

  /**
   * Both separators are typed as plain View, so bind accepts a view of any class under these ids.
   */
  @NonNull
  public final View separatorBottom;

  @NonNull
  public final View separatorTop;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ImageView teaserImage;

  @NonNull
  public final TextView title;

  /**
   * Private, so the only way to get an instance is through bind and its existence checks.
   */
  private ActivityOrganizationOffersBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyDescription, @NonNull ImageView emptyImage,
      @NonNull ConstraintLayout emptyLayout, @NonNull MaterialButton failureButton,
      @NonNull RecyclerView organizationOffers, @NonNull View separatorBottom,
      @NonNull View separatorTop, @NonNull TextView subtitle,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull ImageView teaserImage,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.emptyDescription = emptyDescription;
    this.emptyImage = emptyImage;
    this.emptyLayout = emptyLayout;
    this.failureButton = failureButton;
    this.organizationOffers = organizationOffers;
    this.separatorBottom = separatorBottom;
    this.separatorTop = separatorTop;
    this.subtitle = subtitle;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.teaserImage = teaserImage;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrganizationOffersBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, root layout attributes that rely on a parent's LayoutParams are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrganizationOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's root rather than the parent. That
    // root is added by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_organization_offers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrganizationOffersBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported by name.
    int id;
    // A missing view breaks out with id still set to it. For example, if both empty_image and
    // title are absent, the loop stops at empty_image, the second lookup, and title is never
    // checked.
    missingId: {
      id = R.id.empty_description;
      TextView emptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (emptyDescription == null) {
        break missingId;
      }

      id = R.id.empty_image;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.failure_button;
      MaterialButton failureButton = ViewBindings.findChildViewById(rootView, id);
      if (failureButton == null) {
        break missingId;
      }

      id = R.id.organization_offers;
      RecyclerView organizationOffers = ViewBindings.findChildViewById(rootView, id);
      if (organizationOffers == null) {
        break missingId;
      }

      id = R.id.separator_bottom;
      // Because the target type is View, this lookup cannot fail a cast; it only fails when no
      // view with the id exists.
      View separatorBottom = ViewBindings.findChildViewById(rootView, id);
      if (separatorBottom == null) {
        break missingId;
      }

      id = R.id.separator_top;
      View separatorTop = ViewBindings.findChildViewById(rootView, id);
      if (separatorTop == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      // A view with this id that is not a SwipeRefreshLayout fails the cast here with
      // ClassCastException rather than taking the missing-view path.
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.teaser_image;
      ImageView teaserImage = ViewBindings.findChildViewById(rootView, id);
      if (teaserImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root passed to bind must be a ConstraintLayout for this cast to succeed.
      return new ActivityOrganizationOffersBinding((ConstraintLayout) rootView, emptyDescription,
          emptyImage, emptyLayout, failureButton, organizationOffers, separatorBottom,
          separatorTop, subtitle, swipeRefreshLayout, teaserImage, title);
    }
    // getResourceName yields the package:type/entry name of the first view not found, which
    // becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
