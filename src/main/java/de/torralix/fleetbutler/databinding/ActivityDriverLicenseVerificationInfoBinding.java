/*
 * Binds the views of R.layout.activity_driver_license_verification_info to typed fields so callers
 * do not repeat id lookups. Either inflate overload builds the view tree and passes its root to
 * bind. bind resolves the twelve child views by id and throws as soon as one is absent. The
 * resulting object keeps the root and those children as final references, so a binding stays tied
 * to the one view tree it was built from.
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

public final class ActivityDriverLicenseVerificationInfoBinding implements ViewBinding {
  /**
   * Top of the inflated tree, kept private and handed out only through getRoot, whose
   * ConstraintLayout return type lets callers use it without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is assigned once, in the constructor, from a lookup that bind has already
   * null-checked; that check is what makes the NonNull annotations hold.
   */
  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final ImageView currentStatusImage;

  @NonNull
  public final TextView currentStatusSubtitle;

  @NonNull
  public final TextView currentStatusTitle;

  @NonNull
  public final TextView currentStatusValidUntil;

  @NonNull
  public final RecyclerView latestAttemptInfo;

  @NonNull
  public final ConstraintLayout noActionLayout;

  @NonNull
  public final TextView noActionTitle;

  @NonNull
  public final TextView separatorTop;

  @NonNull
  public final ConstraintLayout statusLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Private, so each instance comes from bind, the only place that checks every view exists before
   * construction.
   */
  private ActivityDriverLicenseVerificationInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull ConstraintLayout actionLayout,
      @NonNull ImageView currentStatusImage, @NonNull TextView currentStatusSubtitle,
      @NonNull TextView currentStatusTitle, @NonNull TextView currentStatusValidUntil,
      @NonNull RecyclerView latestAttemptInfo, @NonNull ConstraintLayout noActionLayout,
      @NonNull TextView noActionTitle, @NonNull TextView separatorTop,
      @NonNull ConstraintLayout statusLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionLayout = actionLayout;
    this.currentStatusImage = currentStatusImage;
    this.currentStatusSubtitle = currentStatusSubtitle;
    this.currentStatusTitle = currentStatusTitle;
    this.currentStatusValidUntil = currentStatusValidUntil;
    this.latestAttemptInfo = latestAttemptInfo;
    this.noActionLayout = noActionLayout;
    this.noActionTitle = noActionTitle;
    this.separatorTop = separatorTop;
    this.statusLayout = statusLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, layout attributes on the root that need a parent's LayoutParams are not
   * applied; use the three-argument form when the container is known.
   */
  @NonNull
  public static ActivityDriverLicenseVerificationInfoBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriverLicenseVerificationInfoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, not the parent, and bind
    // needs that root; a given parent still supplies matching LayoutParams. Attaching is done by
    // hand afterwards, so passing attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_driver_license_verification_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDriverLicenseVerificationInfoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported by name.
    int id;
    // Each failed check breaks out of this labelled block with id still holding the missing view's
    // id, so the later lookups are skipped and the code after the block runs only on failure.
    missingId: {
      id = R.id.action_button;
      // findChildViewById searches the views beneath rootView, and its result is cast to the
      // declared type, so a view with this id but a different class throws ClassCastException
      // instead of yielding null.
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.action_layout;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.current_status_image;
      ImageView currentStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusImage == null) {
        break missingId;
      }

      id = R.id.current_status_subtitle;
      TextView currentStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.current_status_title;
      TextView currentStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusTitle == null) {
        break missingId;
      }

      id = R.id.current_status_valid_until;
      TextView currentStatusValidUntil = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusValidUntil == null) {
        break missingId;
      }

      id = R.id.latest_attempt_info;
      RecyclerView latestAttemptInfo = ViewBindings.findChildViewById(rootView, id);
      if (latestAttemptInfo == null) {
        break missingId;
      }

      id = R.id.no_action_layout;
      ConstraintLayout noActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noActionLayout == null) {
        break missingId;
      }

      id = R.id.no_action_title;
      TextView noActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (noActionTitle == null) {
        break missingId;
      }

      // Here separator_top must be a TextView, while the organization offers binding accepts any
      // View under the same id.
      id = R.id.separator_top;
      TextView separatorTop = ViewBindings.findChildViewById(rootView, id);
      if (separatorTop == null) {
        break missingId;
      }

      id = R.id.status_layout;
      ConstraintLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; passing another kind of root
      // view to bind throws ClassCastException.
      return new ActivityDriverLicenseVerificationInfoBinding((ConstraintLayout) rootView,
          actionButton, actionLayout, currentStatusImage, currentStatusSubtitle, currentStatusTitle,
          currentStatusValidUntil, latestAttemptInfo, noActionLayout, noActionTitle, separatorTop,
          statusLayout, swipeRefreshLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into package:type/entry
    // form, so a missing latest_attempt_info produces a message ending in id/latest_attempt_info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
