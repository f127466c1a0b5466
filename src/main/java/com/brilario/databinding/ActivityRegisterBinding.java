package com.brilario.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brilario.R;

/**
 * Holds every view with an id in R.layout.activity_register, whose root is a ScrollView. Each
 * field is assigned once and is never null, since bind throws when any view is absent.
 */
public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnStartScan;

  @NonNull
  public final MaterialCardView cardPalmScan;

  @NonNull
  public final TextInputEditText etFullName;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final TextInputEditText etUserId;

  @NonNull
  public final ImageView ivPalmIcon;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputLayout tilFullName;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final TextInputLayout tilUserId;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Arguments are positional and several share a type: three TextInputEditText, three
   * TextInputLayout and three TextView. The order must match the call at the end of bind, because
   * a swapped pair still compiles.
   */
  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnStartScan, @NonNull MaterialCardView cardPalmScan,
      @NonNull TextInputEditText etFullName, @NonNull TextInputEditText etPhone,
      @NonNull TextInputEditText etUserId, @NonNull ImageView ivPalmIcon,
      @NonNull FrameLayout loadingOverlay, @NonNull ProgressBar progressBar,
      @NonNull TextInputLayout tilFullName, @NonNull TextInputLayout tilPhone,
      @NonNull TextInputLayout tilUserId, @NonNull TextView tvProgress,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnStartScan = btnStartScan;
    this.cardPalmScan = cardPalmScan;
    this.etFullName = etFullName;
    this.etPhone = etPhone;
    this.etUserId = etUserId;
    this.ivPalmIcon = ivPalmIcon;
    this.loadingOverlay = loadingOverlay;
    this.progressBar = progressBar;
    this.tilFullName = tilFullName;
    this.tilPhone = tilPhone;
    this.tilUserId = tilUserId;
    this.tvProgress = tvProgress;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes are not turned into LayoutParams. The caller
   * supplies them when placing the root.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only lets the inflater build matching LayoutParams; attaching is done by hand
   * afterwards. Passing attachToParent as true with a null parent throws NullPointerException.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order and stop at the first absent view, so only that view is named in
   * the exception.
   */
  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A break skips the return and falls through to the throw, with id holding the missing view.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnStartScan;
      MaterialButton btnStartScan = ViewBindings.findChildViewById(rootView, id);
      if (btnStartScan == null) {
        break missingId;
      }

      id = R.id.cardPalmScan;
      MaterialCardView cardPalmScan = ViewBindings.findChildViewById(rootView, id);
      if (cardPalmScan == null) {
        break missingId;
      }

      id = R.id.etFullName;
      TextInputEditText etFullName = ViewBindings.findChildViewById(rootView, id);
      if (etFullName == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etUserId;
      TextInputEditText etUserId = ViewBindings.findChildViewById(rootView, id);
      if (etUserId == null) {
        break missingId;
      }

      id = R.id.ivPalmIcon;
      ImageView ivPalmIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPalmIcon == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tilFullName;
      TextInputLayout tilFullName = ViewBindings.findChildViewById(rootView, id);
      if (tilFullName == null) {
        break missingId;
      }

      id = R.id.tilPhone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.tilUserId;
      TextInputLayout tilUserId = ViewBindings.findChildViewById(rootView, id);
      if (tilUserId == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ScrollView, checked only after all children
      // were found.
      return new ActivityRegisterBinding((ScrollView) rootView, btnBack, btnStartScan, cardPalmScan,
          etFullName, etPhone, etUserId, ivPalmIcon, loadingOverlay, progressBar, tilFullName,
          tilPhone, tilUserId, tvProgress, tvSubtitle, tvTitle);
    }
    // Turns the R id into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
