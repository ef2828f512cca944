/*
 * Binds the five child views of R.layout.activity_my_organizations under a ConstraintLayout root.
 * inflate builds the tree and delegates to bind, which looks each view up in a fixed order and
 * throws on the first one that is absent. As a result, a returned binding has every field set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class ActivityMyOrganizationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton failureButton;

  @NonNull
  public final RecyclerView organizations;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView teaserImage;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances exist only after bind has found every view.
   */
  private ActivityMyOrganizationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton failureButton, @NonNull RecyclerView organizations,
      @NonNull TextView subtitle, @NonNull ImageView teaserImage, @NonNull TextView title) {
    this.rootView = rootView;
    this.failureButton = failureButton;
    this.organizations = organizations;
    this.subtitle = subtitle;
    this.teaserImage = teaserImage;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyOrganizationsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so root layout attributes that depend on a parent's LayoutParams are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyOrganizationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's root for bind. Attaching happens
    // separately, which makes a non-null parent necessary when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_my_organizations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyOrganizationsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported by name.
    int id;
    // Order decides the reported view. If teaser_image is absent, the break leaves id at
    // R.id.teaser_image and title is never looked up, so the message names teaser_image even when
    // title is missing too.
    missingId: {
      id = R.id.failure_button;
      MaterialButton failureButton = ViewBindings.findChildViewById(rootView, id);
      if (failureButton == null) {
        break missingId;
      }

      id = R.id.organizations;
      RecyclerView organizations = ViewBindings.findChildViewById(rootView, id);
      if (organizations == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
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

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityMyOrganizationsBinding((ConstraintLayout) rootView, failureButton,
          organizations, subtitle, teaserImage, title);
    }
    // Only a break reaches here; id names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
