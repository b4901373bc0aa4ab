/*
 * Holds typed references into the dialog_add_device layout, whose root is a LinearLayout
 * containing two TextInputEditText fields and one MaterialAutoCompleteTextView. inflate builds the
 * view tree, optionally adds it to a parent, and delegates to bind. bind finds etName, etObject
 * and etSerial in that order and constructs the binding only when all three exist; otherwise it
 * throws with the first missing id. Since inflate(inflater) attaches nothing, the caller decides
 * where the returned root is placed.
 */
package com.company.remoteaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.company.remoteaccess.R;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogAddDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etName;

  /**
   * Unlike the two TextInputEditText fields, this one is a MaterialAutoCompleteTextView, so the
   * view found under R.id.etObject must be of that type for the assignment in bind to succeed.
   */
  @NonNull
  public final MaterialAutoCompleteTextView etObject;

  @NonNull
  public final TextInputEditText etSerial;

  private DialogAddDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etName, @NonNull MaterialAutoCompleteTextView etObject,
      @NonNull TextInputEditText etSerial) {
    this.rootView = rootView;
    this.etName = etName;
    this.etObject = etObject;
    this.etSerial = etSerial;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_add_device, parent, false);
    // When attachToParent is true, the root is added as the last child of parent, after layout
    // params were already taken from parent during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.etName;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etObject;
      MaterialAutoCompleteTextView etObject = ViewBindings.findChildViewById(rootView, id);
      if (etObject == null) {
        break missingId;
      }

      id = R.id.etSerial;
      TextInputEditText etSerial = ViewBindings.findChildViewById(rootView, id);
      if (etSerial == null) {
        break missingId;
      }

      // All three children are non-null at this point, and the constructor stores them without
      // further checks.
      return new DialogAddDeviceBinding((LinearLayout) rootView, etName, etObject, etSerial);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
