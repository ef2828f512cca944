/*
 * Inflates the phone number entry layout and exposes its root, the country code row, its title and
 * the number input as typed fields. Both inflate methods funnel into bind, which finds the three
 * children in a fixed order and throws naming the first one absent, so a caller never holds a
 * binding with a missing view.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Typed handles to the views of fragment_phone_number_entry.xml. bind fills every field or throws.
 */
public final class FragmentPhoneNumberEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout countryCodeRow;

  @NonNull
  public final TextView countryCodeTitle;

  @NonNull
  public final EditText phoneNumberInput;

  /**
   * Reachable only through bind, which has already checked every argument.
   */
  private FragmentPhoneNumberEntryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout countryCodeRow, @NonNull TextView countryCodeTitle, @NonNull EditText phoneNumberInput) {
    this.rootView = rootView;
    this.countryCodeRow = countryCodeRow;
    this.countryCodeTitle = countryCodeTitle;
    this.phoneNumberInput = phoneNumberInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneNumberEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneNumberEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only for layout params here; adding the view to it happens
    // in the next step.
    View root = inflater.inflate(R.layout.fragment_phone_number_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneNumberEntryBinding bind(@NonNull View rootView) {
    int id;
    // Row, title, then input: on a break, id still holds the id whose lookup just failed.
    missingId: {
      id = R.id.country_code_row;
      LinearLayout countryCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeRow == null) {
        break missingId;
      }

      id = R.id.country_code_title;
      TextView countryCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeTitle == null) {
        break missingId;
      }

      id = R.id.phone_number_input;
      EditText phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      return new FragmentPhoneNumberEntryBinding((LinearLayout) rootView, countryCodeRow, countryCodeTitle, phoneNumberInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, in the package:id/name form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
