/*
 * Maps the item_device layout, a MaterialCardView holding nineteen required child views, onto
 * public final fields. inflate builds the tree, attaching it to parent only on request. bind
 * resolves each child by id, building the binding once every lookup succeeds and otherwise
 * throwing a NullPointerException that names the first id not found. The LinearLayouts col1 to
 * col5 are numbered 1 to 5 like the tvLbl and tvVal TextViews, so code filling the card can
 * address all three by the same number. Alongside them sit tvName, tvSerial, tvFreshness and the
 * alarmDot view.
 */
package com.company.remoteaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.company.remoteaccess.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemDeviceBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed as plain View, so any widget under R.id.alarmDot satisfies the lookup.
   */
  @NonNull
  public final View alarmDot;

  /**
   * col1 to col5 share the numbering of tvLbl1..5 and tvVal1..5, but bind checks each of them on
   * its own; nothing here ties a column to its label or value.
   */
  @NonNull
  public final LinearLayout col1;

  @NonNull
  public final LinearLayout col2;

  @NonNull
  public final LinearLayout col3;

  @NonNull
  public final LinearLayout col4;

  @NonNull
  public final LinearLayout col5;

  @NonNull
  public final TextView tvFreshness;

  @NonNull
  public final TextView tvLbl1;

  @NonNull
  public final TextView tvLbl2;

  @NonNull
  public final TextView tvLbl3;

  @NonNull
  public final TextView tvLbl4;

  @NonNull
  public final TextView tvLbl5;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSerial;

  @NonNull
  public final TextView tvVal1;

  @NonNull
  public final TextView tvVal2;

  @NonNull
  public final TextView tvVal3;

  @NonNull
  public final TextView tvVal4;

  @NonNull
  public final TextView tvVal5;

  /**
   * Thirteen of these parameters are TextViews and five are LinearLayouts, so the compiler cannot
   * catch two of the same type being swapped. The call at the end of bind must keep exactly this
   * order.
   */
  private ItemDeviceBinding(@NonNull MaterialCardView rootView, @NonNull View alarmDot,
      @NonNull LinearLayout col1, @NonNull LinearLayout col2, @NonNull LinearLayout col3,
      @NonNull LinearLayout col4, @NonNull LinearLayout col5, @NonNull TextView tvFreshness,
      @NonNull TextView tvLbl1, @NonNull TextView tvLbl2, @NonNull TextView tvLbl3,
      @NonNull TextView tvLbl4, @NonNull TextView tvLbl5, @NonNull TextView tvName,
      @NonNull TextView tvSerial, @NonNull TextView tvVal1, @NonNull TextView tvVal2,
      @NonNull TextView tvVal3, @NonNull TextView tvVal4, @NonNull TextView tvVal5) {
    this.rootView = rootView;
    this.alarmDot = alarmDot;
    this.col1 = col1;
    this.col2 = col2;
    this.col3 = col3;
    this.col4 = col4;
    this.col5 = col5;
    this.tvFreshness = tvFreshness;
    this.tvLbl1 = tvLbl1;
    this.tvLbl2 = tvLbl2;
    this.tvLbl3 = tvLbl3;
    this.tvLbl4 = tvLbl4;
    this.tvLbl5 = tvLbl5;
    this.tvName = tvName;
    this.tvSerial = tvSerial;
    this.tvVal1 = tvVal1;
    this.tvVal2 = tvVal2;
    this.tvVal3 = tvVal3;
    this.tvVal4 = tvVal4;
    this.tvVal5 = tvVal5;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the card with no parent, so it has no layout params from a container until one adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent, while attachment is left to the addView below or to the
    // caller. With attachToParent true, the card becomes parent's last child.
    View root = inflater.inflate(R.layout.item_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Nineteen lookups run in field declaration order: alarmDot, col1 to col5, tvFreshness, the
    // five labels, tvName, tvSerial, then the five values. Only the first missing id reaches the
    // message. For example, if tvVal2 and tvLbl3 were both absent, the exception names tvLbl3,
    // because all tvLbl lookups come before the tvVal ones.
    missingId: {
      id = R.id.alarmDot;
      View alarmDot = ViewBindings.findChildViewById(rootView, id);
      if (alarmDot == null) {
        break missingId;
      }

      id = R.id.col1;
      LinearLayout col1 = ViewBindings.findChildViewById(rootView, id);
      if (col1 == null) {
        break missingId;
      }

      id = R.id.col2;
      LinearLayout col2 = ViewBindings.findChildViewById(rootView, id);
      if (col2 == null) {
        break missingId;
      }

      id = R.id.col3;
      LinearLayout col3 = ViewBindings.findChildViewById(rootView, id);
      if (col3 == null) {
        break missingId;
      }

      id = R.id.col4;
      LinearLayout col4 = ViewBindings.findChildViewById(rootView, id);
      if (col4 == null) {
        break missingId;
      }

      id = R.id.col5;
      LinearLayout col5 = ViewBindings.findChildViewById(rootView, id);
      if (col5 == null) {
        break missingId;
      }

      id = R.id.tvFreshness;
      TextView tvFreshness = ViewBindings.findChildViewById(rootView, id);
      if (tvFreshness == null) {
        break missingId;
      }

      id = R.id.tvLbl1;
      TextView tvLbl1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLbl1 == null) {
        break missingId;
      }

      id = R.id.tvLbl2;
      TextView tvLbl2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLbl2 == null) {
        break missingId;
      }

      id = R.id.tvLbl3;
      TextView tvLbl3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLbl3 == null) {
        break missingId;
      }

      id = R.id.tvLbl4;
      TextView tvLbl4 = ViewBindings.findChildViewById(rootView, id);
      if (tvLbl4 == null) {
        break missingId;
      }

      id = R.id.tvLbl5;
      TextView tvLbl5 = ViewBindings.findChildViewById(rootView, id);
      if (tvLbl5 == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSerial;
      TextView tvSerial = ViewBindings.findChildViewById(rootView, id);
      if (tvSerial == null) {
        break missingId;
      }

      id = R.id.tvVal1;
      TextView tvVal1 = ViewBindings.findChildViewById(rootView, id);
      if (tvVal1 == null) {
        break missingId;
      }

      id = R.id.tvVal2;
      TextView tvVal2 = ViewBindings.findChildViewById(rootView, id);
      if (tvVal2 == null) {
        break missingId;
      }

      id = R.id.tvVal3;
      TextView tvVal3 = ViewBindings.findChildViewById(rootView, id);
      if (tvVal3 == null) {
        break missingId;
      }

      id = R.id.tvVal4;
      TextView tvVal4 = ViewBindings.findChildViewById(rootView, id);
      if (tvVal4 == null) {
        break missingId;
      }

      id = R.id.tvVal5;
      TextView tvVal5 = ViewBindings.findChildViewById(rootView, id);
      if (tvVal5 == null) {
        break missingId;
      }

      // rootView must be a MaterialCardView or the cast throws, and the arguments follow the
      // constructor's parameter order one for one.
      return new ItemDeviceBinding((MaterialCardView) rootView, alarmDot, col1, col2, col3, col4,
          col5, tvFreshness, tvLbl1, tvLbl2, tvLbl3, tvLbl4, tvLbl5, tvName, tvSerial, tvVal1,
          tvVal2, tvVal3, tvVal4, tvVal5);
    }
    // id still holds the value assigned just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
