package com.brilario.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilario.R;

public final class ActivityPaymentResultBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final LinearLayout layoutFailure;

  @NonNull
  public final LinearLayout layoutSuccess;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvMerchant;

  @NonNull
  public final TextView tvTxId;

  private ActivityPaymentResultBinding(@NonNull RelativeLayout rootView, @NonNull Button btnDone,
      @NonNull Button btnRetry, @NonNull LinearLayout layoutFailure,
      @NonNull LinearLayout layoutSuccess, @NonNull TextView tvAmount,
      @NonNull TextView tvErrorMessage, @NonNull TextView tvMerchant, @NonNull TextView tvTxId) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.btnRetry = btnRetry;
    this.layoutFailure = layoutFailure;
    this.layoutSuccess = layoutSuccess;
    this.tvAmount = tvAmount;
    this.tvErrorMessage = tvErrorMessage;
    this.tvMerchant = tvMerchant;
    this.tvTxId = tvTxId;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_payment_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.layoutFailure;
      LinearLayout layoutFailure = ViewBindings.findChildViewById(rootView, id);
      if (layoutFailure == null) {
        break missingId;
      }

      id = R.id.layoutSuccess;
      LinearLayout layoutSuccess = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuccess == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvMerchant;
      TextView tvMerchant = ViewBindings.findChildViewById(rootView, id);
      if (tvMerchant == null) {
        break missingId;
      }

      id = R.id.tvTxId;
      TextView tvTxId = ViewBindings.findChildViewById(rootView, id);
      if (tvTxId == null) {
        break missingId;
      }

      return new ActivityPaymentResultBinding((RelativeLayout) rootView, btnDone, btnRetry,
          layoutFailure, layoutSuccess, tvAmount, tvErrorMessage, tvMerchant, tvTxId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
