/*
 * Binds the add-merchant dialog layout to its two text input fields, one for the merchant's name
 * and one for its address. inflate builds the tree from R.layout.dialog_add_merchant and calls
 * bind. bind requires both inputs under a LinearLayout root and throws naming the first missing
 * one.
 */
package com.brilario.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.brilario.R;

public final class DialogAddMerchantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etMerchantAddress;

  @NonNull
  public final TextInputEditText etMerchantName;

  private DialogAddMerchantBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etMerchantAddress, @NonNull TextInputEditText etMerchantName) {
    this.rootView = rootView;
    this.etMerchantAddress = etMerchantAddress;
    this.etMerchantName = etMerchantName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddMerchantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddMerchantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the LinearLayout root itself reaches bind; when attachToParent is
    // true, the parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_add_merchant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddMerchantBinding bind(@NonNull View rootView) {
    int id;
    // The address field is looked up before the name field, so when both are absent the error
    // names etMerchantAddress.
    missingId: {
      id = R.id.etMerchantAddress;
      TextInputEditText etMerchantAddress = ViewBindings.findChildViewById(rootView, id);
      if (etMerchantAddress == null) {
        break missingId;
      }

      id = R.id.etMerchantName;
      TextInputEditText etMerchantName = ViewBindings.findChildViewById(rootView, id);
      if (etMerchantName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; a different root type fails here
      // with ClassCastException.
      return new DialogAddMerchantBinding((LinearLayout) rootView, etMerchantAddress, etMerchantName);
    }
    // id still holds the failed lookup, and getResourceName turns it into a readable resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
