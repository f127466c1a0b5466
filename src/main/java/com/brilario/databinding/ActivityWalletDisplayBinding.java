/*
 * Binds the wallet display layout, whose root is a ScrollView, to typed references for a button,
 * an image and three text views. inflate builds the tree from R.layout.activity_wallet_display and
 * calls bind. bind looks up the five children in order and throws on the first missing one, so a
 * returned holder always has all five set.
 */
package com.brilario.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilario.R;

public final class ActivityWalletDisplayBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot; bind casts the root view to ScrollView, so the layout
   * root must be one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final TextView tvMnemonic;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvWalletAddress;

  /**
   * Private, so instances come only from bind after all five lookups have returned non-null views.
   */
  private ActivityWalletDisplayBinding(@NonNull ScrollView rootView, @NonNull Button btnDone,
      @NonNull ImageView ivQrCode, @NonNull TextView tvMnemonic, @NonNull TextView tvUserName,
      @NonNull TextView tvWalletAddress) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.ivQrCode = ivQrCode;
    this.tvMnemonic = tvMnemonic;
    this.tvUserName = tvUserName;
    this.tvWalletAddress = tvWalletAddress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWalletDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWalletDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back for bind; when attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_wallet_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWalletDisplayBinding bind(@NonNull View rootView) {
    int id;
    // On any null lookup, control breaks out of this block with id still holding the failed id,
    // and the error path below reports that id's resource name.
    missingId: {
      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.tvMnemonic;
      TextView tvMnemonic = ViewBindings.findChildViewById(rootView, id);
      if (tvMnemonic == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvWalletAddress;
      TextView tvWalletAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletAddress == null) {
        break missingId;
      }

      // Reached only when btnDone, ivQrCode, tvMnemonic, tvUserName and tvWalletAddress were all
      // found.
      return new ActivityWalletDisplayBinding((ScrollView) rootView, btnDone, ivQrCode, tvMnemonic,
          tvUserName, tvWalletAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
