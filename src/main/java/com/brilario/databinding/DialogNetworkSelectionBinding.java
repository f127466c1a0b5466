/*
 * Finds and holds the views of a dialog layout with a LinearLayout root: three parallel sets, each
 * made of an edit image button, a material card, a radio button and a URL text view, plus one
 * radio group. Calling inflate loads the layout and passes its root to bind. Calling bind directly
 * works with a hierarchy that is already inflated. Views are looked up one at a time in a fixed
 * order, and the first missing one stops the whole binding with an exception that names it. On
 * success every public field is non-null and final, so callers can wire listeners or set text with
 * no null checks.
 */
package com.brilario.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.brilario.R;

public final class DialogNetworkSelectionBinding implements ViewBinding {
  /**
   * Not public; callers reach the root only through getRoot, which returns the concrete
   * LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnEditMainNet;

  @NonNull
  public final ImageButton btnEditPrivateNet;

  @NonNull
  public final ImageButton btnEditTestNet;

  @NonNull
  public final MaterialCardView cardMainNet;

  @NonNull
  public final MaterialCardView cardPrivateNet;

  @NonNull
  public final MaterialCardView cardTestNet;

  @NonNull
  public final RadioButton rbMainNet;

  @NonNull
  public final RadioButton rbPrivateNet;

  @NonNull
  public final RadioButton rbTestNet;

  /**
   * Only the group is bound, and bind does not check whether the three radio buttons are its
   * members, so how selection works depends on the layout XML.
   */
  @NonNull
  public final RadioGroup rgNetworkType;

  @NonNull
  public final TextView tvMainNetUrl;

  @NonNull
  public final TextView tvPrivateNetUrl;

  @NonNull
  public final TextView tvTestNetUrl;

  private DialogNetworkSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnEditMainNet, @NonNull ImageButton btnEditPrivateNet,
      @NonNull ImageButton btnEditTestNet, @NonNull MaterialCardView cardMainNet,
      @NonNull MaterialCardView cardPrivateNet, @NonNull MaterialCardView cardTestNet,
      @NonNull RadioButton rbMainNet, @NonNull RadioButton rbPrivateNet,
      @NonNull RadioButton rbTestNet, @NonNull RadioGroup rgNetworkType,
      @NonNull TextView tvMainNetUrl, @NonNull TextView tvPrivateNetUrl,
      @NonNull TextView tvTestNetUrl) {
    this.rootView = rootView;
    this.btnEditMainNet = btnEditMainNet;
    this.btnEditPrivateNet = btnEditPrivateNet;
    this.btnEditTestNet = btnEditTestNet;
    this.cardMainNet = cardMainNet;
    this.cardPrivateNet = cardPrivateNet;
    this.cardTestNet = cardTestNet;
    this.rbMainNet = rbMainNet;
    this.rbPrivateNet = rbPrivateNet;
    this.rbTestNet = rbTestNet;
    this.rgNetworkType = rgNetworkType;
    this.tvMainNetUrl = tvMainNetUrl;
    this.tvPrivateNetUrl = tvPrivateNetUrl;
    this.tvTestNetUrl = tvTestNetUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetworkSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without layout parameters from a container and
    // stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNetworkSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching, so the returned view is the inflated
    // root and not the parent. bind depends on that, because it casts this root to LinearLayout.
    View root = inflater.inflate(R.layout.dialog_network_selection, parent, false);
    // If attachToParent is true, parent has to be non-null, because addView is called on it with
    // no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNetworkSelectionBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it holds the id that failed.
    int id;
    // The first lookup that returns null jumps straight past the return to the error code below,
    // so the thirteen lookups act as a chain that stops at the first gap.
    missingId: {
      // Lookups follow this fixed order (buttons, cards, radio buttons, group, text views), so
      // when several views are missing the error reports the earliest one in this order.
      id = R.id.btnEditMainNet;
      ImageButton btnEditMainNet = ViewBindings.findChildViewById(rootView, id);
      if (btnEditMainNet == null) {
        break missingId;
      }

      id = R.id.btnEditPrivateNet;
      ImageButton btnEditPrivateNet = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPrivateNet == null) {
        break missingId;
      }

      id = R.id.btnEditTestNet;
      ImageButton btnEditTestNet = ViewBindings.findChildViewById(rootView, id);
      if (btnEditTestNet == null) {
        break missingId;
      }

      id = R.id.cardMainNet;
      MaterialCardView cardMainNet = ViewBindings.findChildViewById(rootView, id);
      if (cardMainNet == null) {
        break missingId;
      }

      id = R.id.cardPrivateNet;
      MaterialCardView cardPrivateNet = ViewBindings.findChildViewById(rootView, id);
      if (cardPrivateNet == null) {
        break missingId;
      }

      id = R.id.cardTestNet;
      MaterialCardView cardTestNet = ViewBindings.findChildViewById(rootView, id);
      if (cardTestNet == null) {
        break missingId;
      }

      id = R.id.rbMainNet;
      RadioButton rbMainNet = ViewBindings.findChildViewById(rootView, id);
      if (rbMainNet == null) {
        break missingId;
      }

      id = R.id.rbPrivateNet;
      RadioButton rbPrivateNet = ViewBindings.findChildViewById(rootView, id);
      if (rbPrivateNet == null) {
        break missingId;
      }

      id = R.id.rbTestNet;
      RadioButton rbTestNet = ViewBindings.findChildViewById(rootView, id);
      if (rbTestNet == null) {
        break missingId;
      }

      id = R.id.rgNetworkType;
      RadioGroup rgNetworkType = ViewBindings.findChildViewById(rootView, id);
      if (rgNetworkType == null) {
        break missingId;
      }

      id = R.id.tvMainNetUrl;
      TextView tvMainNetUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvMainNetUrl == null) {
        break missingId;
      }

      id = R.id.tvPrivateNetUrl;
      TextView tvPrivateNetUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivateNetUrl == null) {
        break missingId;
      }

      id = R.id.tvTestNetUrl;
      TextView tvTestNetUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvTestNetUrl == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, even when all
      // thirteen children were found.
      return new DialogNetworkSelectionBinding((LinearLayout) rootView, btnEditMainNet,
          btnEditPrivateNet, btnEditTestNet, cardMainNet, cardPrivateNet, cardTestNet, rbMainNet,
          rbPrivateNet, rbTestNet, rgNetworkType, tvMainNetUrl, tvPrivateNetUrl, tvTestNetUrl);
    }
    // For example, if the edit buttons and cards are found but rbMainNet is not, id is still
    // R.id.rbMainNet. Its resource name is built into the message, and the later lookups never
    // run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
