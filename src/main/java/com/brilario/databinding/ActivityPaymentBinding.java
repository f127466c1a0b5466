package com.brilario.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.brilario.R;

/**
 * Holds every view with an id in R.layout.activity_payment, typed as the layout declares it. Each
 * field is assigned once in the constructor and is never null, because bind throws instead of
 * building an instance when any view is absent.
 */
public final class ActivityPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout amountSection;

  @NonNull
  public final MaterialButton btnAuthenticatePay;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnCancelPayment;

  @NonNull
  public final MaterialButton btnConfirmPayment;

  @NonNull
  public final ImageButton btnDismissError;

  @NonNull
  public final MaterialButton btnDone;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final MaterialButton btnViewExplorer;

  @NonNull
  public final MaterialCardView cardConfirmation;

  @NonNull
  public final MaterialCardView cardError;

  @NonNull
  public final MaterialCardView cardFailure;

  @NonNull
  public final MaterialCardView cardSuccess;

  @NonNull
  public final MaterialCardView cardUserInfo;

  @NonNull
  public final EditText etAmount;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout merchantSection;

  @NonNull
  public final TextView tvActiveMerchant;

  @NonNull
  public final TextView tvConfirmAmount;

  @NonNull
  public final TextView tvConfirmFromUser;

  @NonNull
  public final TextView tvConfirmToMerchant;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvFailureMessage;

  @NonNull
  public final TextView tvLoadingMessage;

  @NonNull
  public final TextView tvMerchantAddress;

  @NonNull
  public final TextView tvSuccessAmount;

  @NonNull
  public final TextView tvSuccessMerchant;

  @NonNull
  public final TextView tvSuccessTxId;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvWalletAddress;

  /**
   * Arguments are positional and many share a type: seventeen TextView and six MaterialButton.
   * This order must match the call at the end of bind. If two same-typed arguments are swapped,
   * the code still compiles but points each field at the wrong view.
   */
  private ActivityPaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout amountSection, @NonNull MaterialButton btnAuthenticatePay,
      @NonNull ImageButton btnBack, @NonNull MaterialButton btnCancelPayment,
      @NonNull MaterialButton btnConfirmPayment, @NonNull ImageButton btnDismissError,
      @NonNull MaterialButton btnDone, @NonNull MaterialButton btnRetry,
      @NonNull MaterialButton btnViewExplorer, @NonNull MaterialCardView cardConfirmation,
      @NonNull MaterialCardView cardError, @NonNull MaterialCardView cardFailure,
      @NonNull MaterialCardView cardSuccess, @NonNull MaterialCardView cardUserInfo,
      @NonNull EditText etAmount, @NonNull FrameLayout loadingOverlay,
      @NonNull LinearLayout merchantSection, @NonNull TextView tvActiveMerchant,
      @NonNull TextView tvConfirmAmount, @NonNull TextView tvConfirmFromUser,
      @NonNull TextView tvConfirmToMerchant, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvFailureMessage, @NonNull TextView tvLoadingMessage,
      @NonNull TextView tvMerchantAddress, @NonNull TextView tvSuccessAmount,
      @NonNull TextView tvSuccessMerchant, @NonNull TextView tvSuccessTxId,
      @NonNull TextView tvUserName, @NonNull TextView tvWalletAddress) {
    this.rootView = rootView;
    this.amountSection = amountSection;
    this.btnAuthenticatePay = btnAuthenticatePay;
    this.btnBack = btnBack;
    this.btnCancelPayment = btnCancelPayment;
    this.btnConfirmPayment = btnConfirmPayment;
    this.btnDismissError = btnDismissError;
    this.btnDone = btnDone;
    this.btnRetry = btnRetry;
    this.btnViewExplorer = btnViewExplorer;
    this.cardConfirmation = cardConfirmation;
    this.cardError = cardError;
    this.cardFailure = cardFailure;
    this.cardSuccess = cardSuccess;
    this.cardUserInfo = cardUserInfo;
    this.etAmount = etAmount;
    this.loadingOverlay = loadingOverlay;
    this.merchantSection = merchantSection;
    this.tvActiveMerchant = tvActiveMerchant;
    this.tvConfirmAmount = tvConfirmAmount;
    this.tvConfirmFromUser = tvConfirmFromUser;
    this.tvConfirmToMerchant = tvConfirmToMerchant;
    this.tvErrorMessage = tvErrorMessage;
    this.tvFailureMessage = tvFailureMessage;
    this.tvLoadingMessage = tvLoadingMessage;
    this.tvMerchantAddress = tvMerchantAddress;
    this.tvSuccessAmount = tvSuccessAmount;
    this.tvSuccessMerchant = tvSuccessMerchant;
    this.tvSuccessTxId = tvSuccessTxId;
    this.tvUserName = tvUserName;
    this.tvWalletAddress = tvWalletAddress;
  }

  /**
   * Typed as ConstraintLayout rather than View, so callers can use layout-specific methods without
   * a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have nothing to build LayoutParams from. The
   * caller supplies params when it places the root.
   */
  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only so matching LayoutParams can be built. Attaching is
   * done separately, so the returned binding always wraps the layout root rather than the parent.
   * Passing attachToParent as true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching. A layout with a missing view has therefore already been added
    // to parent when bind throws.
    return bind(root);
  }

  /**
   * Expects a root inflated from activity_payment. Lookups run in a fixed order and stop at the
   * first absent view, so the exception names only that one even when several are missing.
   */
  @NonNull
  public static ActivityPaymentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Breaking out of this labeled block skips the return and reaches the throw below, with id
    // still holding the view that was not found.
    missingId: {
      id = R.id.amountSection;
      LinearLayout amountSection = ViewBindings.findChildViewById(rootView, id);
      if (amountSection == null) {
        break missingId;
      }

      id = R.id.btnAuthenticatePay;
      MaterialButton btnAuthenticatePay = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthenticatePay == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCancelPayment;
      MaterialButton btnCancelPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelPayment == null) {
        break missingId;
      }

      id = R.id.btnConfirmPayment;
      MaterialButton btnConfirmPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPayment == null) {
        break missingId;
      }

      id = R.id.btnDismissError;
      ImageButton btnDismissError = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissError == null) {
        break missingId;
      }

      id = R.id.btnDone;
      MaterialButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnViewExplorer;
      MaterialButton btnViewExplorer = ViewBindings.findChildViewById(rootView, id);
      if (btnViewExplorer == null) {
        break missingId;
      }

      id = R.id.cardConfirmation;
      MaterialCardView cardConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (cardConfirmation == null) {
        break missingId;
      }

      id = R.id.cardError;
      MaterialCardView cardError = ViewBindings.findChildViewById(rootView, id);
      if (cardError == null) {
        break missingId;
      }

      id = R.id.cardFailure;
      MaterialCardView cardFailure = ViewBindings.findChildViewById(rootView, id);
      if (cardFailure == null) {
        break missingId;
      }

      id = R.id.cardSuccess;
      MaterialCardView cardSuccess = ViewBindings.findChildViewById(rootView, id);
      if (cardSuccess == null) {
        break missingId;
      }

      id = R.id.cardUserInfo;
      MaterialCardView cardUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardUserInfo == null) {
        break missingId;
      }

      id = R.id.etAmount;
      EditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.merchantSection;
      LinearLayout merchantSection = ViewBindings.findChildViewById(rootView, id);
      if (merchantSection == null) {
        break missingId;
      }

      id = R.id.tvActiveMerchant;
      TextView tvActiveMerchant = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveMerchant == null) {
        break missingId;
      }

      id = R.id.tvConfirmAmount;
      TextView tvConfirmAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmAmount == null) {
        break missingId;
      }

      id = R.id.tvConfirmFromUser;
      TextView tvConfirmFromUser = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmFromUser == null) {
        break missingId;
      }

      id = R.id.tvConfirmToMerchant;
      TextView tvConfirmToMerchant = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmToMerchant == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvFailureMessage;
      TextView tvFailureMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvFailureMessage == null) {
        break missingId;
      }

      id = R.id.tvLoadingMessage;
      TextView tvLoadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingMessage == null) {
        break missingId;
      }

      id = R.id.tvMerchantAddress;
      TextView tvMerchantAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvMerchantAddress == null) {
        break missingId;
      }

      id = R.id.tvSuccessAmount;
      TextView tvSuccessAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessAmount == null) {
        break missingId;
      }

      id = R.id.tvSuccessMerchant;
      TextView tvSuccessMerchant = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessMerchant == null) {
        break missingId;
      }

      id = R.id.tvSuccessTxId;
      TextView tvSuccessTxId = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessTxId == null) {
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

      // The cast throws ClassCastException if the root is not a ConstraintLayout. That check only
      // happens after every child view was found.
      return new ActivityPaymentBinding((ConstraintLayout) rootView, amountSection,
          btnAuthenticatePay, btnBack, btnCancelPayment, btnConfirmPayment, btnDismissError,
          btnDone, btnRetry, btnViewExplorer, cardConfirmation, cardError, cardFailure, cardSuccess,
          cardUserInfo, etAmount, loadingOverlay, merchantSection, tvActiveMerchant, tvConfirmAmount,
          tvConfirmFromUser, tvConfirmToMerchant, tvErrorMessage, tvFailureMessage, tvLoadingMessage,
          tvMerchantAddress, tvSuccessAmount, tvSuccessMerchant, tvSuccessTxId, tvUserName,
          tvWalletAddress);
    }
    // id always comes from R here, so getResourceName can turn it into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A partial binding is never returned; callers get a NullPointerException naming the first
    // missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
