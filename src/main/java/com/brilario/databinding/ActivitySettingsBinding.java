/*
 * Binds the settings screen layout to typed view references. inflate builds the view tree from
 * R.layout.activity_settings and hands its root to bind. bind looks up each required child by id
 * and builds a holder whose public final fields callers use directly. bind checks the children in
 * a fixed sequence and stops at the first one that is absent, throwing with that id's resource
 * name. A holder therefore exists only when all twenty views were found, and getRoot exposes the
 * LinearLayout at the top of that tree.
 */
package com.brilario.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.brilario.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot; bind casts it to
   * LinearLayout, so a layout whose root is another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is final and assigned once in the constructor, so it refers to the
   * same view instance that bind found for the whole life of this holder.
   */
  @NonNull
  public final MaterialButton btnAddMerchant;

  @NonNull
  public final MaterialButton btnClearAllData;

  @NonNull
  public final MaterialButton btnConfigureNode;

  @NonNull
  public final MaterialButton btnConfigureServer;

  @NonNull
  public final MaterialButton btnManageMerchants;

  @NonNull
  public final MaterialButton btnReconnectDevice;

  @NonNull
  public final MaterialButton btnSelectNetwork;

  @NonNull
  public final MaterialButton btnViewUsers;

  @NonNull
  public final MaterialCardView cardCurrentNetwork;

  @NonNull
  public final SwitchMaterial switchCloudMode;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCloudModeStatus;

  @NonNull
  public final TextView tvCurrentNetworkType;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvMerchantCount;

  @NonNull
  public final TextView tvNetworkBadge;

  @NonNull
  public final TextView tvNodeUrl;

  @NonNull
  public final TextView tvUserCount;

  @NonNull
  public final TextView tvVersion;

  /**
   * Typed as plain View, so bind accepts any view class for this id; callers needing a specific
   * subtype must cast it themselves.
   */
  @NonNull
  public final View viewNetworkIndicator;

  /**
   * Private, so instances come only from bind, which has already confirmed every argument
   * non-null; the constructor stores the references without further checks.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddMerchant, @NonNull MaterialButton btnClearAllData,
      @NonNull MaterialButton btnConfigureNode, @NonNull MaterialButton btnConfigureServer,
      @NonNull MaterialButton btnManageMerchants, @NonNull MaterialButton btnReconnectDevice,
      @NonNull MaterialButton btnSelectNetwork, @NonNull MaterialButton btnViewUsers,
      @NonNull MaterialCardView cardCurrentNetwork, @NonNull SwitchMaterial switchCloudMode,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvCloudModeStatus,
      @NonNull TextView tvCurrentNetworkType, @NonNull TextView tvDeviceStatus,
      @NonNull TextView tvMerchantCount, @NonNull TextView tvNetworkBadge,
      @NonNull TextView tvNodeUrl, @NonNull TextView tvUserCount, @NonNull TextView tvVersion,
      @NonNull View viewNetworkIndicator) {
    this.rootView = rootView;
    this.btnAddMerchant = btnAddMerchant;
    this.btnClearAllData = btnClearAllData;
    this.btnConfigureNode = btnConfigureNode;
    this.btnConfigureServer = btnConfigureServer;
    this.btnManageMerchants = btnManageMerchants;
    this.btnReconnectDevice = btnReconnectDevice;
    this.btnSelectNetwork = btnSelectNetwork;
    this.btnViewUsers = btnViewUsers;
    this.cardCurrentNetwork = cardCurrentNetwork;
    this.switchCloudMode = switchCloudMode;
    this.toolbar = toolbar;
    this.tvCloudModeStatus = tvCloudModeStatus;
    this.tvCurrentNetworkType = tvCurrentNetworkType;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvMerchantCount = tvMerchantCount;
    this.tvNetworkBadge = tvNetworkBadge;
    this.tvNodeUrl = tvNodeUrl;
    this.tvUserCount = tvUserCount;
    this.tvVersion = tvVersion;
    this.viewNetworkIndicator = viewNetworkIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the XML root's layout params are not resolved
    // against any container and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, because with true LayoutInflater
    // would return the parent instead of the layout's own root, which bind needs; the parent is
    // still passed so layout params are generated for it.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // When attachToParent is true, parent must be non-null; the root is added as the parent's last
    // child before binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Labeled block: any failed lookup breaks out past the return to the shared error path below,
    // instead of each lookup throwing on its own.
    missingId: {
      // Lookups run in this fixed order and stop at the first failure; if both btnAddMerchant and
      // tvVersion were absent, only btnAddMerchant would be reported.
      id = R.id.btnAddMerchant;
      // findChildViewById searches the views under rootView and returns null when none has this
      // id; its generic result is assigned straight to the declared type.
      MaterialButton btnAddMerchant = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMerchant == null) {
        break missingId;
      }

      id = R.id.btnClearAllData;
      MaterialButton btnClearAllData = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAllData == null) {
        break missingId;
      }

      id = R.id.btnConfigureNode;
      MaterialButton btnConfigureNode = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigureNode == null) {
        break missingId;
      }

      id = R.id.btnConfigureServer;
      MaterialButton btnConfigureServer = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigureServer == null) {
        break missingId;
      }

      id = R.id.btnManageMerchants;
      MaterialButton btnManageMerchants = ViewBindings.findChildViewById(rootView, id);
      if (btnManageMerchants == null) {
        break missingId;
      }

      id = R.id.btnReconnectDevice;
      MaterialButton btnReconnectDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnReconnectDevice == null) {
        break missingId;
      }

      id = R.id.btnSelectNetwork;
      MaterialButton btnSelectNetwork = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectNetwork == null) {
        break missingId;
      }

      id = R.id.btnViewUsers;
      MaterialButton btnViewUsers = ViewBindings.findChildViewById(rootView, id);
      if (btnViewUsers == null) {
        break missingId;
      }

      id = R.id.cardCurrentNetwork;
      MaterialCardView cardCurrentNetwork = ViewBindings.findChildViewById(rootView, id);
      if (cardCurrentNetwork == null) {
        break missingId;
      }

      id = R.id.switchCloudMode;
      SwitchMaterial switchCloudMode = ViewBindings.findChildViewById(rootView, id);
      if (switchCloudMode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCloudModeStatus;
      TextView tvCloudModeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudModeStatus == null) {
        break missingId;
      }

      id = R.id.tvCurrentNetworkType;
      TextView tvCurrentNetworkType = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentNetworkType == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tvMerchantCount;
      TextView tvMerchantCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMerchantCount == null) {
        break missingId;
      }

      id = R.id.tvNetworkBadge;
      TextView tvNetworkBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkBadge == null) {
        break missingId;
      }

      id = R.id.tvNodeUrl;
      TextView tvNodeUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeUrl == null) {
        break missingId;
      }

      id = R.id.tvUserCount;
      TextView tvUserCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUserCount == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.viewNetworkIndicator;
      View viewNetworkIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewNetworkIndicator == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; the cast requires the layout root to be a
      // LinearLayout.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnAddMerchant, btnClearAllData,
          btnConfigureNode, btnConfigureServer, btnManageMerchants, btnReconnectDevice,
          btnSelectNetwork, btnViewUsers, cardCurrentNetwork, switchCloudMode, toolbar,
          tvCloudModeStatus, tvCurrentNetworkType, tvDeviceStatus, tvMerchantCount,
          tvNetworkBadge, tvNodeUrl, tvUserCount, tvVersion, viewNetworkIndicator);
    }
    // Only on the failure path, getResourceName turns the numeric id into its package:type/entry
    // form, for example one ending in id/btnViewUsers, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches the exception, so the caller's bind or inflate call fails with a
    // message naming the first required view absent from the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
